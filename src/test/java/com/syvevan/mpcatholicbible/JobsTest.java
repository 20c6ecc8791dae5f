/*
 * End-to-end tests that start MainActivity through AppDriver and check each user-facing behaviour
 * by tapping through screens. They cover listing, categories and folders, playback and its
 * controls, favourites from the list and the player, played marks, auto play, the about and share
 * links, purchase, offline taps and restart. Every test uses the bundled catalogue and fake
 * three-minute tracks. The started players and the store's paid answer are reset after every test.
 */
package com.syvevan.mpcatholicbible;

import static com.syvevan.mpcatholicbible.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.constants.TransparentProgressDialogWithText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import store.billing.StoreBilling;

/**
 * One test for each job in ../shared/JOBS.md, started from MainActivity and driven by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * A shared text must start with this store page address; more may follow it.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.syvevan.mpcatholicbible";

    @After
    public void tearDown() {
        // Players are destroyed first so their timers stop; the store then answers unpaid again
        // for the next test.
        stopPlayers();
        StoreBilling.setPaid(false);
    }

    @Test
    public void startListsLibrariesReverseSorted() {
        MainActivity main = start();

        // Two libraries, with Old Testament shown before New Testament.
        assertEquals(2, list(main).getCount());
        assertEquals(0, position(list(main), "Old Testament"));
        assertEquals(1, position(list(main), "New Testament"));
    }

    @Test
    public void libraryOpensCategoriesWithCountsAndDots() {
        MainActivity main = start();
        tap(main, "New Testament");

        assertEquals("New Testament", title(main));
        // The Favourite entry shows no count, unlike real categories. Example: Matthew with three
        // items shows "3 Files".
        assertFalse(visible(row(main, "Favourite"), R.id.count_textview));
        assertEquals("3 Files", text(row(main, "Matthew"), R.id.count_textview));
        assertEquals("4 Files", text(row(main, "Paul's Letters"), R.id.count_textview));
        // Nothing has been played yet, so the blue dot shows.
        assertFalse(played(row(main, "Matthew")));
    }

    @Test
    public void categoryShowsFoldersAndPlayableItems() {
        MainActivity main = start();
        tap(main, "Old Testament", "Psalms");

        assertEquals("Psalms", title(main));
        // A folder row shows the arrow and its item count and no favourite toggle.
        assertTrue(visible(row(main, "Psalms 1-2"), R.id.next_imageview));
        assertEquals("2 Files", text(row(main, "Psalms 1-2"), R.id.count_textview));
        assertFalse(visible(row(main, "Psalms 1-2"), R.id.favourite_imageview));

        // Back pops the category screen and returns to the library's categories.
        main.onBackPressed();
        idle();
        tap(main, "Genesis");
        assertTrue(visible(row(main, "Genesis 1"), R.id.favourite_imageview));
        assertFalse(visible(row(main, "Genesis 1"), R.id.next_imageview));
        // Genesis 1 is free and shows black; Genesis 3 is paid and stays grey while no purchase is
        // stored.
        assertEquals(Color.BLACK, ((TextView) row(main, "Genesis 1").findViewById(R.id.name_textview)).getCurrentTextColor());
        assertEquals(Color.parseColor("#C8C8C8"), ((TextView) row(main, "Genesis 3").findViewById(R.id.name_textview)).getCurrentTextColor());
    }

    @Test
    public void folderShowsItsItems() {
        MainActivity main = start();
        tap(main, "Old Testament", "Psalms", "Psalms 1-2");

        assertEquals("Psalms 1-2", title(main));
        assertEquals(2, list(main).getCount());
        assertTrue(visible(row(main, "Psalm 1"), R.id.favourite_imageview));
        assertFalse(visible(row(main, "Psalm 1"), R.id.count_textview));
        assertFalse(played(row(main, "Psalm 1")));
    }

    @Test
    public void freeItemPlaysWithNameTimesAndMovingSeekBar() throws InterruptedException {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis", "Genesis 2");
        PlayerActivity player = startPlayer(main);
        // Right after start the player shows the progress dialog until preparation ends 500 ms
        // later.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof TransparentProgressDialogWithText);
        assertTrue(progress.isShowing());

        idleFor(PREPARE_MS);
        assertFalse(progress.isShowing());
        assertEquals("Genesis 2", text(player.getWindow().getDecorView(), R.id.player_song_name_textview));
        assertTrue(visible(player.getWindow().getDecorView(), R.id.pause_imageview));

        idleFor(9000);
        refresh();
        // After 9 s of a 180 s track the labels read 00:09 and 03:00, and progress is 9 / 180 ×
        // 100 = 5.
        assertEquals("00:09", ((TextView) player.findViewById(R.id.player_song_current_duration_textview)).getText().toString());
        assertEquals("03:00", ((TextView) player.findViewById(R.id.player_song_total_duration_textview)).getText().toString());
        assertEquals(5, ((SeekBar) player.findViewById(R.id.player_song_progressbar)).getProgress());
    }

    @Test
    public void playerControlsPauseSeekForwardAndBack() throws InterruptedException {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        PlayerActivity player = play(main, "Genesis 1");
        TextView current = player.findViewById(R.id.player_song_current_duration_textview);
        idleFor(40000);

        // From 40 s, back moves to 35 s and next then moves to 50 s: 5 s back and 15 s forward.
        click(player, R.id.player_back_imageview);
        refresh();
        assertEquals("00:35", current.getText().toString());
        click(player, R.id.next_imageview);
        refresh();
        assertEquals("00:50", current.getText().toString());

        click(player, R.id.pause_imageview);
        assertTrue(visible(player.getWindow().getDecorView(), R.id.play_imageview));
        click(player, R.id.play_imageview);
        assertTrue(visible(player.getWindow().getDecorView(), R.id.pause_imageview));

        SeekBar seekBar = player.findViewById(R.id.player_song_progressbar);
        // Progress is a percentage, so 50 of a 180 s track lands at 90 s, shown as 01:30.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        refresh();
        assertEquals("01:30", current.getText().toString());
    }

    @Test
    public void playerHeartAddsAndRemovesFavourite() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        PlayerActivity player = play(main, "Genesis 1");

        // The heart toggles: the first tap adds the favourite with an alert and a filled icon, and
        // the second tap removes it.
        click(player, R.id.favourite_imageview);
        assertEquals(player.getString(R.string.favorite_song_added_message), alert());
        assertEquals(R.drawable.fill_favorite, image(player.getWindow().getDecorView(), R.id.favourite_imageview));
        // The shared favourite map for Old Testament changes in place, with no reload.
        assertEquals(1, CatholicBibleUtils.getFavouriteMap().get("Old Testament").size());

        click(player, R.id.favourite_imageview);
        assertEquals(player.getString(R.string.remove_favorite_song_message), alert());
        assertEquals(R.drawable.favorite, image(player.getWindow().getDecorView(), R.id.favourite_imageview));
        assertTrue(CatholicBibleUtils.getFavouriteMap().get("Old Testament").isEmpty());
    }

    @Test
    public void listStarAddsFavourite() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");

        row(main, "Genesis 1").findViewById(R.id.favourite_imageview).performClick();
        assertEquals(main.getString(R.string.favorite_song_added_message), alert());
        // Only the tapped row fills; Genesis 2 keeps the empty star.
        assertEquals(R.drawable.fill_favorite, image(row(main, "Genesis 1"), R.id.favourite_imageview));
        assertEquals(R.drawable.favorite, image(row(main, "Genesis 2"), R.id.favourite_imageview));
    }

    @Test
    public void favouritesOpenOnlyWhenThereAreSomeAndPlay() {
        MainActivity main = start();
        // With no favourites the tap opens nothing, and the library screen keeps its title.
        tap(main, "Old Testament", "Favourite");
        assertEquals("Old Testament", title(main));

        tap(main, "Genesis");
        row(main, "Genesis 2").findViewById(R.id.favourite_imageview).performClick();
        alert();
        // Back returns to the categories, where Favourite now opens a list of the one item.
        main.onBackPressed();
        idle();
        tap(main, "Favourite");
        assertEquals("Favourite", title(main));
        assertEquals(1, list(main).getCount());

        PlayerActivity player = play(main, "Genesis 2");
        assertEquals("Genesis 2", text(player.getWindow().getDecorView(), R.id.player_song_name_textview));
    }

    @Test
    public void endedTrackIsRecordedAndMarkedRed() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        PlayerActivity player = play(main, "Genesis 1");

        // Running the whole 180 s track ends it. The player finishes and records Genesis 1 as
        // played under Old Testament, and the list then shows the red dot for that row only.
        idleFor(TRACK_MS);
        assertTrue(player.isFinishing());
        assertEquals("Genesis 1", CatholicBibleUtils.getPlayedSongMap().get("Old Testament").get(0).getPlayedTitle());
        assertTrue(played(row(main, "Genesis 1")));
        assertFalse(played(row(main, "Genesis 2")));
    }

    @Test
    public void autoPlaySwitchDecidesWhatFollowsAnEndedTrack() {
        MainActivity main = start();
        click(main, R.id.about_imageview);
        Switch autoPlay = main.findViewById(R.id.auto_play_switch);
        // Flipping the switch stores AutoPlayNextTrack at once.
        autoPlay.setChecked(true);
        assertTrue(CatholicBibleUtils.getSelectedItemStatus("AutoPlayNextTrack", main));

        main.onBackPressed();
        idle();
        tap(main, "Old Testament", "Genesis");
        PlayerActivity player = play(main, "Genesis 1");
        // With auto play on, the end of Genesis 1 loads and prepares Genesis 2, so the player
        // stays open.
        idleFor(TRACK_MS + PREPARE_MS);
        assertFalse(player.isFinishing());
        assertEquals("Genesis 2", text(player.getWindow().getDecorView(), R.id.player_song_name_textview));

        // With the flag cleared during the track, the end of Genesis 2 closes the player.
        CatholicBibleUtils.savePreferences("AutoPlayNextTrack", false, main);
        idleFor(TRACK_MS);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aboutOpensStorePageOtherAppsAndWebsite() {
        MainActivity main = start();
        click(main, R.id.about_imageview);
        assertEquals("About", title(main));

        click(main, R.id.review_textview);
        // Each about link starts a view intent; only its address is compared.
        assertEquals("market://details?id=com.syvevan.mpcatholicbible&hl=en", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.other_app_textview);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.visit_textview);
        assertEquals("http://www.publisher.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void libraryCategoryAndPlayerShareTheStoreLink() {
        MainActivity main = start();
        click(main, R.id.share_imageview);
        assertShared(main);

        tap(main, "Old Testament");
        click(main, R.id.sharing_imageview);
        assertShared(main);

        tap(main, "Genesis");
        PlayerActivity player = play(main, "Genesis 1");
        click(player, R.id.share_imageview);
        assertShared(player);
    }

    private static void assertShared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the shared text sits in that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(STORE_LINK));
    }

    @Test
    public void paidItemAsksToPurchase() {
        MainActivity main = start();
        // Tapping a paid item with no purchase stored opens a prompt instead of the player.
        tap(main, "Old Testament", "Genesis", "Genesis 3");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.no_button).performClick();
        assertFalse(prompt.isShowing());
        // No closes the prompt and starts nothing; Yes then starts the purchase screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main, "Genesis 3");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(InAppPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseUnlocksPaidItemsOnlyWhenTheStoreAnswersPaid() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        InAppPurchaseActivity purchase = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();

        // The store answers unpaid by default, so the first buy fails, leaves the flag false and
        // keeps the screen open.
        click(purchase, R.id.buy_button);
        assertEquals(purchase.getString(R.string.purchase_not_completed_message), alert());
        assertFalse(CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", purchase));
        assertFalse(purchase.isFinishing());

        StoreBilling.setPaid(true);
        click(purchase, R.id.buy_button);
        assertTrue(CatholicBibleUtils.getSelectedItemStatus("InAppPurchaseStatus", purchase));
        assertTrue(purchase.isFinishing());
        // The flag is read at bind time, so a freshly bound row is already black and the item
        // plays.
        assertEquals(Color.BLACK, ((TextView) row(main, "Genesis 3").findViewById(R.id.name_textview)).getCurrentTextColor());
        PlayerActivity player = play(main, "Genesis 3");
        assertEquals("Genesis 3", text(player.getWindow().getDecorView(), R.id.player_song_name_textview));
    }

    @Test
    public void offlineTapShowsInternetMessageAndPlaysNothing() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        // A null active network counts as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(main, "Genesis 1");
        assertEquals(main.getString(R.string.internet_message), alert());
        // The tap shows the internet alert and starts no player.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void restartReadsFavouritesAndPlayedMarksBack() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        row(main, "Genesis 1").findViewById(R.id.favourite_imageview).performClick();
        alert();
        play(main, "Genesis 2");
        idleFor(TRACK_MS);

        // A new process starts with nothing cached
        CatholicBibleUtils.setFavouriteMap(new HashMap<>());
        CatholicBibleUtils.setPlayedSongMap(new HashMap<>());
        // The new MainActivity's onCreate reads both maps back from the database.
        main = start();
        tap(main, "Old Testament", "Genesis");
        assertEquals(R.drawable.fill_favorite, image(row(main, "Genesis 1"), R.id.favourite_imageview));
        // Genesis 1 keeps its favourite and Genesis 2 its played mark after the reload.
        assertTrue(played(row(main, "Genesis 2")));
    }
}
