/*
 * Plays one video file, whose path relative to the storage root arrives in the intent, in a
 * `VideoView` with media controls; playback starts once the view is prepared. Two wake locks are
 * acquired at creation, released in `onStop`, and acquired again in `onResume` after a stop.
 * `onPause` stores the position of a playing video and pauses it, and `onResume` either restarts a
 * paused video or seeks back to the stored position after a stop.
 */
package com.alsanex.activities;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alsanex.AlsanexApp;
import com.alsanex.R;

import java.io.File;

/**
 * Displays a video file.
 */
public class Player extends Activity{
    public static String FILE_PATH = "fileUri";
    MediaController mediaController;
    VideoView videoView;
    /**
     * Saved only in `onPause`, and only if the video was playing at that moment.
     */
    int videoCurrentPosition = 0;
    String filePath;
    boolean isPaused = false;
    boolean isStoped = false;
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mDimLock = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        filePath = getIntent().getStringExtra(FILE_PATH);
        videoView = (VideoView)findViewById(R.id.video_view);

        // Playback waits for preparation; calling `start` before the path is loaded would have
        // nothing to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                playVideo();
            }
        });
        aqquireWakeLocks();
        // The intent holds a path relative to the storage root, so it is joined to that root here.
        prepareVideo(AlsanexApp.getStorageRoot().getAbsolutePath() + File.separator + filePath);
    }

    /**
     * Sets up controls and video path on the VideoView.
     * @param filePath - target file
     */
    public void prepareVideo(String filePath) {
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(filePath);
        videoView.requestFocus();
    }

    /**
     * Starts video player.
     */
    public void playVideo() {
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPaused) {
            videoView.start();
            isPaused = false;
        }
        if (isStoped) {
            // the video is prepared anew after a stop, and starts where it was
            videoView.seekTo(videoCurrentPosition);
            // `onStop` released both locks, so they are taken again when the activity returns
            // after a stop.
            mWakeLock.acquire();
            mDimLock.acquire();
            isStoped = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoCurrentPosition = videoView.getCurrentPosition();
            videoView.pause();
            isPaused = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing `isPaused` means a resume after a stop runs only the seek branch, not the plain
        // restart.
        isPaused = false;
        isStoped = true;
        mWakeLock.release();
        mDimLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
        mDimLock.release();
    }

    //Keep the screen aweak hack
    private void aqquireWakeLocks() {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The bright lock also turns the screen on when it is acquired and, by `ON_AFTER_RELEASE`,
        // keeps it lit for a short time after release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Player");
        mDimLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Player");
        // Not reference-counted, so the repeated acquire calls in `onResume` do not stack, and one
        // release frees each lock.
        mWakeLock.setReferenceCounted(false);
        mDimLock.setReferenceCounted(false);
        mWakeLock.acquire();
        mDimLock.acquire();
    }
}
