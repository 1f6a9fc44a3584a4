/*
 * Wraps a MediaPlayer that is prepared asynchronously in the constructor, and drives a SeekBar
 * from a task on a main-looper Handler. Until onPrepared fires, the prepared flag keeps play,
 * seekTo and the getters away from the player. A play() in that time only sets playWhenPrepared,
 * and the prepared callback then carries it out. pause, completion and error each remove the
 * progress task. release clears prepared so the getters fall back to 0.
 */
package com.zalvitro.audioedit.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * Plays one file with MediaPlayer and keeps the SeekBar on the position. The bar's max is the
 * duration in milliseconds, so its progress is a position for seekTo. The bar is not moved while
 * the user drags it (setSeeking).
 */
public class MyMusicPlayer {
    public MediaPlayer mediaPlayer;
    public SeekBar seekBar;
    public OnMyPreparedListener listener;
    public boolean prepared;
    public boolean playWhenPrepared;
    public boolean seeking;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!seeking && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }
            // Reposts itself every 500 ms even while the user drags or playback is paused, so only
            // removeCallbacks stops it.
            handler.postDelayed(this, 500);
        }
    };

    public MyMusicPlayer(Context context, String path, SeekBar seekBar, OnMyPreparedListener listener) {
        this.seekBar = seekBar;
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            seekBar.setMax(mp.getDuration());
            listener.onPrepared2();
            // Carries out a play() that was called before preparation finished.
            if (playWhenPrepared) {
                play();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            // Snaps the bar to the end, since the last 500 ms tick may have left it short.
            seekBar.setProgress(seekBar.getMax());
            listener.onPlaybackCompleted();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progressTask);
            listener.onPlaybackError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Only synchronous setDataSource failures land here; asynchronous preparation errors
            // arrive through the error listener.
            listener.onLoadFailed();
        }
    }

    public void play() {
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        // Removing before posting keeps a single progress task queued when play is called
        // repeatedly.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        // Clears a pending play request, so a pause before preparation stops the prepared callback
        // from starting playback.
        playWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int millis) {
        if (prepared) {
            mediaPlayer.seekTo(millis);
            seekBar.setProgress(millis);
        }
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition2() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        // Cleared first, so afterwards the getters return 0, seekTo does nothing and play only
        // sets playWhenPrepared.
        prepared = false;
        mediaPlayer.release();
    }

    /** 125 gives "02:05"; an hour or more gives "01:02:05". */
    public String formatSeconds(int seconds) {
        if (seconds >= 3600) {
            // E.g. 3725 gives 01:02:05: 3725/3600 = 1, 3725/60%60 = 2, 3725%60 = 5.
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public String formatMillis(int millis) {
        // Truncates, so 1999 ms shows as 00:01.
        return formatSeconds(millis / 1000);
    }

    /**
     * Called on the UI thread.
     */
    public interface OnMyPreparedListener {
        void onPrepared2();

        void onPlaybackCompleted();

        void onPlaybackError();

        void onLoadFailed();
    }
}
