/*
 * Creates a MediaPlayer on the first playUrl and reuses it. Each call resets it, sets the new
 * source, prepares synchronously on the calling thread and starts. Completion and any failure in
 * that chain both reach the callback as onPlayComplete. release drops the player, so the next
 * playUrl builds a fresh one.
 */
package com.zalvitro.audioedit.util.mp3;

import android.media.MediaPlayer;

/**
 * One MediaPlayer reused for short plays of local files: playUrl starts the given file from the
 * beginning, replacing whatever was playing.
 */
public class Mp3Player {
    public MediaPlayer mediaPlayer;
    public Mp3PlayerCallBackListener callBackListener;

    public void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // callBackListener is read at completion time, so a listener set later still applies.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (callBackListener != null) {
                callBackListener.onPlayComplete();
            }
        });
    }

    public void setCallBackListener(Mp3PlayerCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void playUrl(String url) {
        if (mediaPlayer == null) {
            prepareMediaPlayer();
        }
        try {
            // reset returns the player to idle from any state, so a new source can be set even
            // during playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Blocks the caller until preparation finishes.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (callBackListener != null) {
                // Failure is reported as completion, so callers get one end event either way.
                callBackListener.onPlayComplete();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface Mp3PlayerCallBackListener {
        void onPlayComplete();
    }
}
