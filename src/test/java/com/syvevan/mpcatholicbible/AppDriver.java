/*
 * Test helper that drives the app through its views under Robolectric. start() fakes media
 * durations and launches MainActivity. tap and click act on views and then run the main looper, so
 * queued fragment changes and posts take effect. row, text, visible, image and played read what a
 * row shows. Rows are found by binding each adapter row afresh and matching its title. Players
 * started through startPlayer are kept so stopPlayers can shut them down after each test.
 */
package com.syvevan.mpcatholicbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app the way a user does, under Robolectric: it starts MainActivity and taps views and
 * list rows by their titles. The host's part is the media info for every song address.
 */
public class AppDriver {

    /**
     * Each fake track lasts 180000 ms, shown as 03:00, and takes 500 ms to prepare.
     */
    public static final int TRACK_MS = 180000;
    public static final int PREPARE_MS = 500;

    // Players started by a test, destroyed after it so that their timers touch no later test
    private static final List<ActivityController<PlayerActivity>> sPlayers = new ArrayList<>();

    public static MainActivity start() {
        return start(TRACK_MS);
    }

    public static MainActivity start(int trackMs) {
        // Every data source gets the same duration and preparation time, so the player never needs
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(trackMs, PREPARE_MS));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the activity through onResume; the idle then commits the first fragment.
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task due now on the main looper without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Moves the fake clock forward by ms and runs each task that falls due, such as the end of
        // preparation or the end of a track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /* The list the shown screen holds */

    public static ListView list(Activity activity) {
        ListView listView = activity.findViewById(R.id.library_listview);
        // The library screen's list is tried first; every other screen here uses the category list
        // id.
        return listView != null ? listView : (ListView) activity.findViewById(R.id.category_listview);
    }

    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
    }

    public static int position(ListView listView, String title) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A fresh row is bound with no view to reuse, so it reads what the adapter holds now
            // rather than a stale on-screen view. Example: with Old Testament then New Testament,
            // looking up New Testament returns 1.
            if (text(listView.getAdapter().getView(i, null, listView), R.id.name_textview).equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /* The row of that title as the shown screen binds it */

    public static View row(Activity activity, String title) {
        ListView listView = list(activity);
        return listView.getAdapter().getView(position(listView, title), null, listView);
    }

    public static void tap(Activity activity, String... titles) {
        for (String title : titles) {
            ListView listView = list(activity);
            int position = position(listView, title);
            // The click goes through the list's item click listener, as a finger tap would.
            listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
            // The looper runs after each title, so the next lookup sees the screen the tap opened.
            idle();
        }
    }

    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    public static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    public static boolean visible(View view, int viewId) {
        return view.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    public static int image(View view, int viewId) {
        // Returns the resource id the drawable was made from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /* The red dot shows and the blue one is gone, or the other way round */

    public static boolean played(View row) {
        assertTrue(visible(row, R.id.red_dot_imageview) != visible(row, R.id.blue_dot_imageview));
        return visible(row, R.id.red_dot_imageview);
    }

    /* The message of the newest alert, which the test then closes */

    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /**
     * Taps the playable row of that title and starts the player that the tap asked for, past its
     * preparation.
     */
    public static PlayerActivity play(Activity activity, String title) {
        tap(activity, title);
        PlayerActivity player = startPlayer(activity);
        idleFor(PREPARE_MS);
        return player;
    }

    public static PlayerActivity startPlayer(Activity activity) {
        // The tap only records the intent; it is built into a running PlayerActivity here from
        // that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        sPlayers.add(Robolectric.buildActivity(PlayerActivity.class, intent).setup());
        return sPlayers.get(sPlayers.size() - 1).get();
    }

    public static void stopPlayers() {
        // Lets any pending preparation finish before the players are torn down.
        idleFor(PREPARE_MS);
        for (ActivityController<PlayerActivity> player : sPlayers) {
            player.pause().stop().destroy();
        }
        sPlayers.clear();
    }

    /* Lets the player's timer refresh the labels and the seek bar */

    public static void refresh() throws InterruptedException {
        // This sleeps in real time, not fake time, to give the timer room to fire; the idle then
        // runs whatever it posted to the main looper.
        Thread.sleep(250);
        idle();
    }
}
