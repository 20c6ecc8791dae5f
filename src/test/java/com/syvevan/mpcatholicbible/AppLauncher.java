/*
 * A single Robolectric test used as an entry point. It launches MainActivity with every media
 * source faked as 180000 ms long and 500 ms to prepare, and runs the main looper so the first
 * fragment shows. It then prints the screen title and, indented, each library the list holds. It
 * asserts nothing.
 */
package com.syvevan.mpcatholicbible;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its host, Robolectric, and prints what its first screen lists. The host's part
 * is the media info for song addresses, since no audio is decoded here. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 500));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView libraryLV = activity.findViewById(R.id.library_listview);
        System.out.println(((TextView) activity.findViewById(R.id.title_textview)).getText());
        for (int i = 0; i < libraryLV.getAdapter().getCount(); i++) {
            System.out.println("  " + libraryLV.getAdapter().getItem(i));
        }
    }
}
