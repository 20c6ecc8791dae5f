/*
 * Streams one track from a static song list and keeps a seek bar and two time labels in step while
 * it plays. onCreate binds the views, creates the MediaPlayer and a Timer, then playSong turns the
 * entry at SONG_NUMBER into a stream address and prepares it asynchronously. Once prepared,
 * playback starts and a 100 ms TimerTask posts messages to a Handler that refreshes the labels and
 * the seek bar percentage. Buttons seek back 5 s or forward 15 s, pause and resume, toggle the
 * favourite in the database, and share the app. When a track completes it is logged as played,
 * then either the next index plays or the activity finishes; onDestroy releases the player,
 * cancels the timer and dismisses the preparing dialog.
 */
package com.syvevan.mpcatholicbible;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;
import com.syvevan.mpcatholicbible.constants.TransparentProgressDialogWithText;
import com.syvevan.mpcatholicbible.fragments.CategoryFragment;
import com.syvevan.mpcatholicbible.fragments.SubCategoryChildFragment;
import com.syvevan.mpcatholicbible.fragments.SubCategoryFragment;
import com.syvevan.mpcatholicbible.models.FavouriteModel;
import com.syvevan.mpcatholicbible.models.SubCategoryContentModel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends FragmentActivity {

    /**
     * Receives the timer's empty messages and does the view updates. It skips the update while
     * paused, or when the duration or the position is zero or less, so no division by zero and no
     * "00:00" flash before playback has really begun.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                return;
            }

            int totalDuration = mMediaPlayer.getDuration();
            if (totalDuration <= 0) {
                return;
            }

            int currentDuration = mMediaPlayer.getCurrentPosition();
            if (currentDuration <= 0) {
                return;
            }

            // Multiplying before dividing keeps the integer percentage from truncating to zero.
            // For example, position 45,000 of 180,000 ms gives 4,500,000 / 180,000 = 25, with
            // labels "00:45" and "03:00".
            int progress = (mMediaPlayer.getCurrentPosition() * 100) / mMediaPlayer.getDuration();
            mPlaySongBufferedTV.setText(getDuration(mMediaPlayer.getCurrentPosition()));
            mPlaySongDurationTV.setText(getDuration(mMediaPlayer.getDuration()));
            mSeekbar.setProgress(progress);
        }
    };

    private MediaPlayer mMediaPlayer = null;
    /**
     * Milliseconds the forward button adds to the current position.
     */
    private int mForwardTime = 15000;
    /**
     * Milliseconds the back button subtracts from the current position.
     */
    private int mBackwardTime = 5000;
    /**
     * Static, so the label views are shared through the class; initView reassigns them each time
     * the activity is created.
     */
    private static TextView mPlaySongBufferedTV = null;
    private static TextView mPlaySongDurationTV = null;
    private ImageView mPlayBtn = null;
    private ImageView mPauseBtn = null;
    private TextView mSongNameTV = null;
    private ImageView mFavouriteIV = null;
    private ImageView mRemoveFavouriteIV = null;
    private SeekBar mSeekbar;
    /**
     * Index into mSubCategorySongList of the track being played. It starts at -1, so it is read
     * from what was stored before the activity started; playSong wraps it to 0 once it runs past
     * the end.
     */
    public static int SONG_NUMBER = -1;
    /**
     * Static list of tracks that SONG_NUMBER indexes; the favourite, completion and updateUI code
     * all read the current entry from it.
     */
    public static List<SubCategoryContentModel> mSubCategorySongList = new ArrayList<SubCategoryContentModel>();
    /**
     * One Timer per player, created in createMediaPlayerIfNeeded and cancelled in onDestroy; each
     * track schedules a fresh MainTask on it.
     */
    private Timer mTimer;
    private TimerTask mTimerTask = null;
    /**
     * Held statically so a later playSong can see whether a preparing dialog is already up.
     */
    private static TransparentProgressDialogWithText mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        initView();
    }

    private void initView() {
        mPlaySongBufferedTV = (TextView) findViewById(R.id.player_song_current_duration_textview);
        mPlaySongDurationTV = (TextView) findViewById(R.id.player_song_total_duration_textview);
        mPlayBtn = (ImageView) findViewById(R.id.play_imageview);
        mPauseBtn = (ImageView) findViewById(R.id.pause_imageview);
        mSongNameTV = (TextView) findViewById(R.id.player_song_name_textview);
        mSeekbar = (SeekBar) findViewById(R.id.player_song_progressbar);

        // Must run before playSong, which calls methods on mMediaPlayer and schedules on mTimer
        // without null checks.
        createMediaPlayerIfNeeded();

        playSong();

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking only when the finger lifts avoids a seek for every intermediate progress
                // change while dragging.
                seekTo(seekBar.getProgress());

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Backward Section
        ImageView backwardBtn = (ImageView) findViewById(R.id.player_back_imageview);
        backwardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back-seeking works only while playing; when paused the click does nothing.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

                    int totalDuration = mMediaPlayer.getDuration();
                    // For example, at 12,000 ms the target is 7,000 ms; at 3,000 ms it is -2,000,
                    // which fails the check below, so the click is ignored rather than jumping to
                    // the start.
                    int currentDuration = mMediaPlayer.getCurrentPosition() - mBackwardTime;

                    // Only seek when the new position lies within the track
                    if (totalDuration > 0 && currentDuration > 0) {

                        if (currentDuration <= totalDuration) {
                            int progress = (currentDuration * 100) / mMediaPlayer.getDuration();

                            mPlaySongBufferedTV.setText(getDuration(currentDuration));
                            mPlaySongDurationTV.setText(getDuration(mMediaPlayer.getDuration()));

                            mSeekbar.setProgress(progress);
                            mMediaPlayer.seekTo(currentDuration);
                        }
                    }
                }
            }
        });

        // Forward Section
        ImageView forwardBtn = (ImageView) findViewById(R.id.next_imageview);
        forwardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

                    int totalDuration = mMediaPlayer.getDuration();
                    // For example, at 170,000 of a 180,000 ms track the target is 185,000, beyond
                    // the end, so the click is ignored.
                    int currentDuration = mMediaPlayer.getCurrentPosition() + mForwardTime;

                    // Only seek when the new position lies within the track
                    if (totalDuration > 0 && currentDuration > 0) {

                        if (currentDuration <= totalDuration) {
                            int progress = (currentDuration * 100) / mMediaPlayer.getDuration();

                            mPlaySongBufferedTV.setText(getDuration(currentDuration));
                            mPlaySongDurationTV.setText(getDuration(mMediaPlayer.getDuration()));

                            mSeekbar.setProgress(progress);
                            mMediaPlayer.seekTo(currentDuration);
                        }
                    }
                }
            }
        });

        // Favourite Section
        mFavouriteIV = (ImageView) findViewById(R.id.favourite_imageview);
        mFavouriteIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String songTitle = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryTitle();
                String songUrl = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryUrl();
                // The click tries an insert first. A row id of zero or less is taken to mean the
                // song is already a favourite, so it is removed instead; the icon and message
                // change only when one of the two calls reports a success.
                long rowId = CatholicBibleUtils.getDataBaseHelper().insertFavouriteSong(CategoryFragment.getTitle(), songTitle, songUrl);
                if (rowId > 0) {
                    CatholicBibleUtils.showAlertDialog(PlayerActivity.this, getResources().getString(R.string.favorite_song_added_message), false);
                    mFavouriteIV.setImageResource(R.drawable.fill_favorite);
                } else {
                    int deletedRow = CatholicBibleUtils.getDataBaseHelper().deleteFavoriteSong(CategoryFragment.getTitle(), songTitle);
                    if (deletedRow > 0) {
                        CatholicBibleUtils.showAlertDialog(PlayerActivity.this, getResources().getString(R.string.remove_favorite_song_message), false);
                        mFavouriteIV.setImageResource(R.drawable.favorite);
                    }
                }
            }
        });

        // Play Section
        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming needs no new timer task: the one scheduled in onPrepared keeps firing
                // while paused, and the Handler simply skips updates until isPlaying is true
                // again.
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    mPauseBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.GONE);
                }
            }
        });

        // Pause Section
        mPauseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mPauseBtn.setVisibility(View.GONE);
                        mPlayBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // share Section
        ImageView shareIV = (ImageView) findViewById(R.id.share_imageview);
        shareIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Sends plain text holding the app name as subject and a store listing link
                    // built from this package name. Any exception, such as no app able to handle
                    // the chooser, is swallowed.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String packageName = getPackageName();
                    String link = "https://play.google.com/store/apps/details?id=" + packageName + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The null check makes a second call reuse the existing player and timer instead of leaking a
     * new one.
     */
    private void createMediaPlayerIfNeeded() {
        CatholicBibleUtils.v("createMediaPlayerIfNeeded Called.");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while playing.
            // If we don't do that, the CPU might go to sleep while the song is
            // playing, causing playback to stop.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mTimer = new Timer();
        }
    }

    private void playSong() {
        // The dialog is static and shown only when none exists. onPrepared, or onDestroy while
        // preparing, dismisses it and clears it, so each new track shows it again.
        if (mDialog == null) {
            mDialog = new TransparentProgressDialogWithText(PlayerActivity.this, getString(R.string.preparing_song));
            mDialog.show();
        }

        // With an empty list nothing is loaded and no listeners are set.
        if (mSubCategorySongList.size() > 0) {
            // Wraps auto-play past the last entry: with four tracks, completing index 3 makes
            // SONG_NUMBER 4, which becomes 0 here.
            if (SONG_NUMBER >= mSubCategorySongList.size()) {
                SONG_NUMBER = 0;
            }
            String url = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryUrl();
            CatholicBibleUtils.v("Url : " + url);

            String songName = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryTitle();
            mSongNameTV.setText(songName);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // reset returns the player to its idle state, which setDataSource needs when a
            // previous track was already loaded into this same player.
            mMediaPlayer.reset();

            try {

                // URLEncoder writes a form value: spaces as "+" and slashes as "%2F", which the
                // path needs as "%20" and "/".
                String songUrl = URLEncoder.encode(url, "UTF-8").replace("+", "%20").replace("%2F", "/");
                String finalUrl = "https://files.example/songs/" + songUrl;
                // The URI constructor checks the syntax of the built address; a malformed one
                // raises URISyntaxException, caught below, and nothing is prepared.
                URI uri = new URI(finalUrl.replace(" ", "%20"));
                CatholicBibleUtils.v("Song Url : " + uri.toString());
                mMediaPlayer.setDataSource(uri.toString());

                // prepareAsync returns at once; preparation finishes later through the listener
                // set just after.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts as soon as preparation finishes. The 100 ms timer then
                        // drives the Handler refresh, with the previous track's task cancelled, and
                        // updateUI sets the favourite icon for the new track.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mMediaPlayer.start();
                        mPauseBtn.setVisibility(View.VISIBLE);
                        mPlayBtn.setVisibility(View.GONE);

                        // Cancelling the previous task keeps one refresh task per track, so
                        // auto-play does not stack several 100 ms tasks on the same Timer.
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                        }
                        mTimerTask = new MainTask();
                        mTimer.scheduleAtFixedRate(mTimerTask, 0, 100);
                        updateUI();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false lets MediaPlayer go on to call the completion listener,
                        // so a playback error ends up on the same path as the track finishing.
                        return false;
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        CatholicBibleUtils.v("OnCompletion Song Called");
                        // SONG_NUMBER still points at the track that just ended, because it is
                        // advanced only after the played entry is stored.
                        String songTitle = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryTitle();

                        String catName = CategoryFragment.getTitle();
                        String subCatName = SubCategoryFragment.getTitle();
                        String subCatChildName = SubCategoryChildFragment.getTitle();
                        // Titles that were never set are stored as "NA", so the played-song row
                        // always has all three names.
                        catName = catName == null ? "NA" : catName;
                        subCatName = subCatName == null ? "NA" : subCatName;
                        subCatChildName = subCatChildName == null ? "NA" : subCatChildName;
                        CatholicBibleUtils.getDataBaseHelper().insertPlayedSong(catName, subCatName, subCatChildName, songTitle);

                        // The "AutoPlayNextTrack" setting decides between moving to the next
                        // index, which playSong wraps, and closing the player.
                        boolean isAutoPlay = CatholicBibleUtils.getSelectedItemStatus("AutoPlayNextTrack", getApplicationContext());
                        if (isAutoPlay) {
                            SONG_NUMBER += 1;
                            playSong();
                        } else {
                            finish();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the favourite icon for the current track. It matches title and URL both
     * case-insensitively against the cached favourites of the current category; when there is no
     * category title or no entry for it in the map, the icon is left as it was.
     */
    private void updateUI() {
        if (CategoryFragment.getTitle() != null) {
            String categoryName = CategoryFragment.getTitle();
            String songTitle = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryTitle();
            String url = mSubCategorySongList.get(SONG_NUMBER).getSubCategoryUrl();

            Map<String, List<FavouriteModel>> favoriteMap = CatholicBibleUtils.getFavouriteMap();
            if (favoriteMap != null && favoriteMap.size() > 0 && favoriteMap.containsKey(categoryName)) {
                List<FavouriteModel> favoriteModelList = favoriteMap.get(categoryName);
                boolean hasItemInFav = false;
                if (favoriteModelList != null) {
                    for (FavouriteModel favouriteModel : favoriteModelList) {
                        if (favouriteModel.getFavouriteTitle().equalsIgnoreCase(songTitle) && favouriteModel.getFavouriteUrl().equalsIgnoreCase(url)) {
                            hasItemInFav = true;
                            break;
                        }
                    }
                }
                if (hasItemInFav) {
                    mFavouriteIV.setImageResource(R.drawable.fill_favorite);
                } else {
                    mFavouriteIV.setImageResource(R.drawable.favorite);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CatholicBibleUtils.v("OnDestroy Called");

        // Stop and release free the native player; setting it to null makes the Handler and
        // buttons treat it as gone.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cancelling the Timer stops every scheduled task, so no more messages reach the Handler
        // after the activity is gone.
        mTimer.cancel();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Turns a seek bar percentage back into milliseconds and seeks to it, only while playing. For
     * example, 40 on a 180,000 ms track gives 180,000 × 40 / 100 = 72,000 ms.
     */
    private void seekTo(int progress) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {

                CatholicBibleUtils.v("Progress : " + progress);

                int totalDuration = mMediaPlayer.getDuration();

                CatholicBibleUtils.v("Current Duration : " + mMediaPlayer.getCurrentPosition());
                CatholicBibleUtils.v("Total Duration : " + totalDuration);

                int currentPosition = (totalDuration * progress) / 100;
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(currentPosition);

                    mPlaySongBufferedTV.setText(getDuration(mMediaPlayer.getCurrentPosition()));
                    mPlaySongDurationTV.setText(getDuration(mMediaPlayer.getDuration()));
                    mSeekbar.setProgress(progress);
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so the view changes happen
     * in the Handler on the thread that created it.
     */
    private class MainTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Formats milliseconds as MM:SS, or H:MM:SS when there is at least one hour; hours are not
     * zero-padded. For example, 65,000 gives "01:05" and 3,725,000 gives 3,725 s → 5 s, 62 min → 2
     * min, 1 h, so "1:02:05".
     */
    private String getDuration(long duration) {
        long seconds = (duration / 1000) % 60;
        long minutes = ((duration / (60000))) % 60;
        long hours = ((duration / (3600000)));
        String updatedSeconds = "";
        String updatedMinutes = "";
        String updatedHour = "";
        String updatedDuration = "";
        if (seconds < 10) {
            updatedSeconds = "0" + seconds;
        } else {
            updatedSeconds = "" + seconds;
        }
        if (minutes < 10) {
            updatedMinutes = "0" + minutes;
        } else {
            updatedMinutes = "" + minutes;
        }

        updatedHour = "" + hours;
        if (hours > 0) {
            updatedDuration = updatedHour + ":" + updatedMinutes + ":" + updatedSeconds;
        } else {
            updatedDuration = updatedMinutes + ":" + updatedSeconds;
        }
        return updatedDuration;
    }
}
