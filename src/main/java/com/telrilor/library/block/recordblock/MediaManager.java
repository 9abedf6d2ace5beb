/*
 * Plays one audio file at a time through a single shared Android MediaPlayer that is created
 * lazily and reused. play resets the existing player, or builds one with an error handler, then
 * prepares synchronously and starts. pause and resume toggle through the isPause flag, and release
 * frees the player so the next play builds a new one.
 */
package com.telrilor.library.block.recordblock;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.telrilor.library.utils.LogUtilsLib;

public class MediaManager {
    private MediaPlayer mMediaPlayer;
    private boolean isPause;
    private String currentFilePath;
    private static MediaManager mInstance;

    public static MediaManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaManager();
                }
            }
        }
        return mInstance;
    }


    public void play(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            if(mMediaPlayer==null)
            {
                mMediaPlayer = new MediaPlayer();
                // Returning false after reset makes MediaPlayer also invoke the completion
                // listener, so callers learn that playback ended.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mMediaPlayer.reset();
                        return false;
                    }
                });
            }else
            {
                // Reset returns the reused player to the idle state, which setDataSource requires.
                mMediaPlayer.reset();
            }

            // 设置播放音频
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


            mMediaPlayer.setOnCompletionListener(onCompletionListener);

            mMediaPlayer.setDataSource(filePath);

            // Blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();

            mMediaPlayer.start();

        } catch (Exception e) {
            // Setup exceptions are logged and reported to the caller as a completed playback.
            LogUtilsLib.e("MediaManager", e.getMessage());
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public boolean isPlaying(){
        return (mMediaPlayer!=null&&mMediaPlayer.isPlaying());
    }

    public void resume() {
        // Only a player stopped by pause restarts here; otherwise the call does nothing.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }



}
