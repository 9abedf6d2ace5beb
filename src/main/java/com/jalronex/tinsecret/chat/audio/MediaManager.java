/*
 * Plays voice messages with one shared static MediaPlayer, so starting a file cuts off the one
 * before. playSound resets or creates the player, sets speech attributes for earpiece or media
 * output, prepares the file synchronously and starts it; pause, resume and stop act on the same
 * player, and release frees it. audioPath names the file in play; error handling clears it, and so
 * do stop and release.
 */
package com.jalronex.tinsecret.chat.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.AudioPlayType;

/**
 * Plays one voice message at a time, through the earpiece when the user chose it (AudioPlayType).
 * audioPath is the file playing (or paused), "" when none.
 */
public class MediaManager {

    private static final String TAG = "MediaManager";

    private static MediaPlayer mMediaPlayer;
    /**
     * Set only by pause, so resume cannot restart a player that finished or was stopped.
     */
    private static boolean isPause;
    private static boolean isEarPiece = false;

    public static String audioPath = "";

    /**
     * Set by the chat screen's proximity routing together with the audio mode and speakerphone
     * (which decide the output in speaker mode).
     */
    public static void setIsEarPiece(boolean earPiece) {
        isEarPiece = earPiece;
    }

    public static void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // Returning false makes MediaPlayer call the completion listener as well, so the
                // caller learns that playback ended.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mMediaPlayer.reset();
                        clearAudioPath();
                        return false;
                    }
                });
            } else {
                // Reused players are reset first, because setDataSource is only allowed from the
                // idle state.
                mMediaPlayer.reset();
            }
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioPlayType.isEar() ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            audioPath = filePath;
            isPause = false;
        } catch (Exception e) {
            Log.e(TAG, "playSound: ", e);
            clearAudioPath();
            // The completion callback also fires on failure, so the caller's "playing" display
            // ends; the player passed in may be the shared one or null.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    public static boolean isPlaying() {
        try {
            // isPlaying throws in the error or released state, which counts as not playing.
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void stop() {
        if (mMediaPlayer != null) {
            try {
                // The player is stopped but kept for reuse by the next playSound; release is what
                // frees it.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop: ", e);
            }
            isPause = false;
        }
        clearAudioPath();
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
        clearAudioPath();
    }

    public static void clearAudioPath() {
        audioPath = "";
    }
}
