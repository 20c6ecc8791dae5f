/*
 * Drives the app under Robolectric through the static helpers of AppDriver: each test opens
 * MainActivity with start, taps rows by their titles, then reads back rows, labels, dialogs and
 * the maps that CatholicBibleUtils keeps in memory. Data is seeded straight through the
 * DataBaseHelper that CatholicBibleUtils hands out, so the tests also check that its inserts and
 * deletes keep those maps in step with the tables. The purchase state sits in the static flag of
 * StoreBilling, so tearDown must clear it after every test. The tests idle through TRACK_MS and
 * PREPARE_MS so that a track can prepare and run to its end.
 */
package com.syvevan.mpcatholicbible;

import static com.syvevan.mpcatholicbible.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.database.DataBaseHelper;
import com.syvevan.mpcatholicbible.models.CategoryContentModel;
import com.syvevan.mpcatholicbible.models.CategoryModel;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import store.billing.StoreBilling;

/**
 * The rules the jobs rest on: the database, the dots and counts of the lists, the lock on paid
 * items, the player's labels and track order, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void tearDown() {
        stopPlayers();
        // sPaid is static, so a test that bought would leave every later test seeing paid items as
        // unlocked unless it is cleared here.
        StoreBilling.setPaid(false);
    }

    @Test
    public void apostrophesAreStoredEncodedAndReadBackPlain() {
        start();
        DataBaseHelper dataBaseHelper = CatholicBibleUtils.getDataBaseHelper();
        // Both the category and the title hold an apostrophe, so the encoding is checked on each
        // column.
        assertTrue(dataBaseHelper.insertFavouriteSong("Paul's Library", "Mary's Song", "mary.mp3") > 0);
        assertTrue(dataBaseHelper.insertPlayedSong("Paul's Library", "Paul's Letters", "NA", "Mary's Song") > 0);

        // Reads the table directly, past the helper's getters, to see the stored form rather than
        // the decoded one.
        Cursor cursor = dataBaseHelper.getReadableDatabase().rawQuery("SELECT FavouriteCategory, FavouriteName FROM TableFavouriteBook", null);
        cursor.moveToFirst();
        // Each apostrophe is stored as /-/, so Paul's Library is kept as Paul/-/s Library.
        assertEquals("Paul/-/s Library", cursor.getString(0));
        assertEquals("Mary/-/s Song", cursor.getString(1));
        cursor.close();

        Context context = RuntimeEnvironment.getApplication();
        // The lists read back from the tables and the in-memory favourite map both give the plain
        // title with its apostrophe.
        assertEquals("Mary's Song", dataBaseHelper.getFavouriteList(context).get("Paul's Library").get(0).getFavouriteTitle());
        assertEquals("Paul's Letters", dataBaseHelper.getPlayedSongList(context).get("Paul's Library").get(0).getPlayedSubCategory());
        assertEquals("Mary's Song", CatholicBibleUtils.getFavouriteMap().get("Paul's Library").get(0).getFavouriteTitle());
    }

    @Test
    public void duplicatesReturnZeroAndLeaveTheCacheAlone() {
        start();
        DataBaseHelper dataBaseHelper = CatholicBibleUtils.getDataBaseHelper();
        dataBaseHelper.insertFavouriteSong("Old Testament", "Genesis 1", "genesis_1.mp3");
        dataBaseHelper.insertPlayedSong("Old Testament", "Genesis", "NA", "Genesis 1");

        // A second insert of the same values adds no row and returns 0 instead of a row id.
        assertEquals(0, dataBaseHelper.insertFavouriteSong("Old Testament", "Genesis 1", "genesis_1.mp3"));
        assertEquals(0, dataBaseHelper.insertPlayedSong("Old Testament", "Genesis", "NA", "Genesis 1"));
        // Only the subcategory differs here, Psalms against Genesis, and that is enough to count
        // as a new played row.
        assertTrue(dataBaseHelper.insertPlayedSong("Old Testament", "Psalms", "NA", "Genesis 1") > 0);
        // The map gains only the rows that were really inserted: one favourite and two played
        // entries.
        assertEquals(1, CatholicBibleUtils.getFavouriteMap().get("Old Testament").size());
        assertEquals(2, CatholicBibleUtils.getPlayedSongMap().get("Old Testament").size());
    }

    @Test
    public void deleteKeepsTheCachedFavouritesInStep() {
        start();
        DataBaseHelper dataBaseHelper = CatholicBibleUtils.getDataBaseHelper();
        dataBaseHelper.insertFavouriteSong("Old Testament", "Genesis 1", "genesis_1.mp3");
        dataBaseHelper.insertFavouriteSong("Old Testament", "Genesis 2", "genesis_2.mp3");

        // The return is the number of rows removed: 1 the first time, and 0 once the row is gone.
        assertEquals(1, dataBaseHelper.deleteFavoriteSong("Old Testament", "Genesis 1"));
        assertEquals(0, dataBaseHelper.deleteFavoriteSong("Old Testament", "Genesis 1"));
        List<FavouriteModel> favourites = CatholicBibleUtils.getFavouriteMap().get("Old Testament");
        assertEquals(1, favourites.size());
        assertEquals("Genesis 2", favourites.get(0).getFavouriteTitle());
        // The map and the table agree after the delete, each holding only Genesis 2.
        assertEquals(1, dataBaseHelper.getFavouriteList(RuntimeEnvironment.getApplication()).get("Old Testament").size());
    }

    @Test
    public void categoryRowsTurnRedWhenAllTheirItemsWerePlayed() {
        MainActivity main = start();
        DataBaseHelper dataBaseHelper = CatholicBibleUtils.getDataBaseHelper();
        dataBaseHelper.insertPlayedSong("New Testament", "Matthew", "NA", "Matthew 1");
        dataBaseHelper.insertPlayedSong("New Testament", "Matthew", "NA", "Matthew 2");
        dataBaseHelper.insertPlayedSong("New Testament", "Paul's Letters", "Romans", "Romans 1");
        dataBaseHelper.insertPlayedSong("New Testament", "Paul's Letters", "Romans", "Romans 2");
        dataBaseHelper.insertPlayedSong("New Testament", "Paul's Letters", "Galatians", "Galatians 1");
        dataBaseHelper.insertFavouriteSong("New Testament", "Matthew 1", "matthew_1.mp3");
        tap(main, "New Testament");

        // Flat: 2 of 3 played; nested: 3 of 4 played; favourites: none played from there
        assertFalse(played(row(main, "Matthew")));
        assertFalse(played(row(main, "Paul's Letters")));
        assertFalse(played(row(main, "Favourite")));

        // These complete each list: Matthew reaches 3 of 3, and Paul's Letters reaches 4 of 4
        // across Romans and Galatians. Matthew 1 is played with subcategory NA, the form a play
        // from the favourites is recorded in, as the favourite test below checks.
        dataBaseHelper.insertPlayedSong("New Testament", "Matthew", "NA", "Matthew 3");
        dataBaseHelper.insertPlayedSong("New Testament", "Paul's Letters", "Galatians", "Galatians 2");
        dataBaseHelper.insertPlayedSong("New Testament", "NA", "NA", "Matthew 1");
        assertTrue(played(row(main, "Matthew")));
        assertTrue(played(row(main, "Paul's Letters")));
        assertTrue(played(row(main, "Favourite")));
        // Matthew holds three items, so its label reads 3 Files.
        assertEquals("3 Files", text(row(main, "Matthew"), R.id.count_textview));
    }

    @Test
    public void categoryItemRowsAndFolderRowsFollowTheirOwnPlayedRules() {
        MainActivity main = start();
        DataBaseHelper dataBaseHelper = CatholicBibleUtils.getDataBaseHelper();
        dataBaseHelper.insertPlayedSong("New Testament", "Paul's Letters", "Romans", "Romans 1");
        tap(main, "New Testament", "Paul's Letters");
        // One of Romans' two items played is not enough to turn the folder row red.
        assertFalse(played(row(main, "Romans")));

        dataBaseHelper.insertPlayedSong("New Testament", "Paul's Letters", "Romans", "Romans 2");
        // At 2 of 2 Romans turns red, while Galatians, with none of its items played in this test,
        // stays plain.
        assertTrue(played(row(main, "Romans")));
        assertFalse(played(row(main, "Galatians")));

        tap(main, "Romans");
        // An item row turns red after its own single play.
        assertTrue(played(row(main, "Romans 1")));
    }

    @Test
    public void favouriteRowIsRedOnlyWhenPlayedFromTheFavourites() {
        MainActivity main = start();
        DataBaseHelper dataBaseHelper = CatholicBibleUtils.getDataBaseHelper();
        dataBaseHelper.insertFavouriteSong("New Testament", "Matthew 1", "matthew_1.mp3");
        dataBaseHelper.insertFavouriteSong("New Testament", "Matthew 2", "matthew_2.mp3");
        dataBaseHelper.insertPlayedSong("New Testament", "Matthew", "NA", "Matthew 1");
        tap(main, "New Testament", "Favourite");
        // Matthew 1 was played from Matthew rather than from the favourites, so its favourite row
        // stays plain.
        assertFalse(played(row(main, "Matthew 1")));

        play(main, "Matthew 2");
        // The played state is only checked after idling a full track length.
        idleFor(TRACK_MS);
        assertTrue(played(row(main, "Matthew 2")));
        // Index 1 is the new entry, after the Matthew 1 entry seeded above, and its NA subcategory
        // marks a play from the favourites.
        assertEquals("NA", CatholicBibleUtils.getPlayedSongMap().get("New Testament").get(1).getPlayedSubCategory());
    }

    @Test
    public void paidItemsAreGreyAndLockedUntilBought() {
        MainActivity main = start();
        tap(main, "Old Testament", "Psalms", "Psalms 1-2");
        View paid = row(main, "Psalm 2");
        // Psalm 2 is a paid item and is drawn in grey #C8C8C8 while unbought.
        assertEquals(Color.parseColor("#C8C8C8"), ((TextView) paid.findViewById(R.id.name_textview)).getCurrentTextColor());
        // performClick returns false when no click listener is set, so the favourite icon of a
        // locked row does nothing.
        assertFalse(paid.findViewById(R.id.favourite_imageview).performClick());
        tap(main, "Psalm 2");
        // Tapping a locked row opens a dialog instead of the player, and no favourite is added.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(CatholicBibleUtils.getFavouriteMap().get("Old Testament"));

        StoreBilling.setPaid(true);
        // The buy button asks StoreBilling, which now answers paid.
        click(Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get(), R.id.buy_button);
        paid = row(main, "Psalm 2");
        // Once bought, the title turns black and the icon and the tap work as they do for a free
        // item.
        assertEquals(Color.BLACK, ((TextView) paid.findViewById(R.id.name_textview)).getCurrentTextColor());
        paid.findViewById(R.id.favourite_imageview).performClick();
        alert();
        assertEquals("Psalm 2", CatholicBibleUtils.getFavouriteMap().get("Old Testament").get(0).getFavouriteTitle());
        assertEquals("Psalm 2", text(play(main, "Psalm 2").getWindow().getDecorView(), R.id.player_song_name_textview));
    }

    @Test
    public void folderPlaysTheTappedFreeItemAmongTheFreeOnes() {
        MainActivity main = start();
        tap(main, "Old Testament", "Psalms", "Psalms 3-4");

        // The player must open on Psalm 4, the item that was tapped, and not on another item of
        // the folder.
        PlayerActivity player = play(main, "Psalm 4");
        assertEquals("Psalm 4", text(player.getWindow().getDecorView(), R.id.player_song_name_textview));
        idleFor(TRACK_MS);
        // Once the track has run out, the played entry names the folder Psalms 3-4 as its
        // subcategory child.
        assertEquals("Psalms 3-4", CatholicBibleUtils.getPlayedSongMap().get("Old Testament").get(0).getPlayedSubCategoryChild());
    }

    @Test
    public void itemsWithoutSubListsShowAndPlayTheTappedOneAmongFoldersAndPaidItems() {
        MainActivity main = start();
        // Mixes a folder with a sub-list, a paid item built with p, a free item with a null
        // sub-list and one with an empty sub-list, so that both empty forms are checked as
        // playable tracks.
        List<CategoryContentModel> items = new ArrayList<>();
        items.add(new CategoryContentModel("Folder", "", Collections.singletonList(new SubCategoryContentModel("Inner", "inner.mp3", "f")), "f"));
        items.add(new CategoryContentModel("Paid 1", "paid_1.mp3", null, "p"));
        items.add(new CategoryContentModel("Free 1", "free_1.mp3", null, "f"));
        items.add(new CategoryContentModel("Free 2", "Book 2/Free 2.mp3", new ArrayList<>(), "f"));
        // A category with a null item list must still be drawn, and its count must read 0.
        CatholicBibleUtils.getLibraryMap().get("Old Testament").add(new CategoryModel("Empty", null));
        CatholicBibleUtils.getLibraryMap().get("Old Testament").add(new CategoryModel("Mixed", items));
        // A played entry in the library makes the flat rows compare against their content lists
        CatholicBibleUtils.getDataBaseHelper().insertPlayedSong("Old Testament", "Genesis", "NA", "Genesis 1");
        tap(main, "Old Testament");
        assertEquals("0 Files", text(row(main, "Empty"), R.id.count_textview));

        List<DataSource> asked = new ArrayList<>();
        // Records every data source the player is asked to load and gives each one a length of
        // TRACK_MS and a prepare delay of PREPARE_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(TRACK_MS, PREPARE_MS);
        });
        tap(main, "Mixed");
        assertEquals("Free 2", text(play(main, "Free 2").getWindow().getDecorView(), R.id.player_song_name_textview));
        // The file path is appended to the server base with its spaces percent-encoded, so Book
        // 2/Free 2.mp3 becomes Book%202/Free%202.mp3. The first source asked for is the tapped
        // Free 2, not the folder or another item.
        assertEquals(DataSource.toDataSource("https://files.example/songs/Book%202/Free%202.mp3"), asked.get(0));

        StoreBilling.setPaid(true);
        click(Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get(), R.id.buy_button);
        // After the purchase, the paid item plays as well.
        assertEquals("Paid 1", text(play(main, "Paid 1").getWindow().getDecorView(), R.id.player_song_name_textview));
    }

    @Test
    public void destroyedPlayerReleasesItsMediaPlayerAndTimer() {
        MainActivity main = start();
        tap(main, "Old Testament", "Genesis");
        PlayerActivity player = play(main, "Genesis 1");
        // The player's own fields are read by reflection, because the test needs the exact
        // MediaPlayer and Timer that the player used.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
        Timer timer = ReflectionHelpers.getField(player, "mTimer");

        stopPlayers();
        // END is the state a MediaPlayer enters once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which proves that
        // the player cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void timeLabelsTurnToHoursAndSeeksStayWithinTheTrack() throws InterruptedException {
        // Passes 2 * 3600000 ms, which is two hours, and the total label below shows it as
        // 2:00:00.
        MainActivity main = start(2 * 3600000);
        tap(main, "Old Testament", "Genesis");
        PlayerActivity player = play(main, "Genesis 1");
        TextView current = player.findViewById(R.id.player_song_current_duration_textview);

        idleFor(3000);
        click(player, R.id.player_back_imageview);
        refresh();
        // At 3 s in, the back press leaves the position at 00:03, and times under an hour keep the
        // mm:ss form.
        assertEquals("00:03", current.getText().toString());
        assertEquals("2:00:00", ((TextView) player.findViewById(R.id.player_song_total_duration_textview)).getText().toString());

        SeekBar seekBar = player.findViewById(R.id.player_song_progressbar);
        // Taking the bar's range as percent, 99 gives 0.99 × 7200 s = 7128 s, shown as 1:58:48.
        seekBar.setProgress(99);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        refresh();
        assertEquals("1:58:48", current.getText().toString());
        idleFor(62000);
        click(player, R.id.next_imageview);
        refresh();
        // After 62 s more the position is 7128 + 62 = 7190 s, or 1:59:50, and the next press does
        // not move it past the 7200 s end.
        assertEquals("1:59:50", current.getText().toString());
    }

    @Test
    public void autoPlayWrapsFromTheLastTrackToTheFirst() {
        MainActivity main = start();
        // With this preference on, a finished track goes on to the next one.
        CatholicBibleUtils.savePreferences("AutoPlayNextTrack", true, main);
        tap(main, "Old Testament", "Genesis");

        // Genesis 2 is the last item of Genesis, so the next track wraps round to Genesis 1.
        PlayerActivity player = play(main, "Genesis 2");
        // The wait covers the prepare delay as well as the track's length, so the track can end
        // and the next title be shown.
        idleFor(TRACK_MS + PREPARE_MS);
        assertEquals("Genesis 1", text(player.getWindow().getDecorView(), R.id.player_song_name_textview));
    }

    @Test
    public void rateFallsBackToTheWebStoreAndNeedsAConnection() {
        MainActivity main = start();
        click(main, R.id.about_imageview);
        Application application = RuntimeEnvironment.getApplication();
        // With checkActivities on, Robolectric throws for an intent that no activity resolves, so
        // only the registered web URL can start and the fallback path is taken.
        shadowOf(application).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syvevan.mpcatholicbible&hl=en"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(web, browser);

        click(main, R.id.review_textview);
        // The started intent carries the web store page.
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        // With no active network, the rate tap must show the internet message and start nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(main, R.id.review_textview);
        assertEquals(main.getString(R.string.internet_message), alert());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineFolderAndFavouriteTapsPlayNothing() {
        MainActivity main = start();
        CatholicBibleUtils.getDataBaseHelper().insertFavouriteSong("Old Testament", "Genesis 1", "genesis_1.mp3");
        // The network is removed after seeding, so the favourite exists but cannot be played.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(main, "Old Testament", "Favourite", "Genesis 1");
        assertEquals(main.getString(R.string.internet_message), alert());
        // Back returns to the category list, which is why the next taps begin at Psalms.
        main.onBackPressed();
        idle();
        tap(main, "Psalms", "Psalms 1-2", "Psalm 1");
        assertEquals(main.getString(R.string.internet_message), alert());
        // Neither tap opened the player.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
