/*
 * Records voice messages to AMR files and checks whether the microphone works. prepareAudio
 * creates a new file in the given directory and starts a MediaRecorder, then tells the listener
 * once recording runs; release stops it and keeps the file, cancel stops it and deletes the file.
 * Any failure during setup goes through cancel, so getCurrentFilePath returns null afterwards, and
 * callers check that. isHasPermission works apart from any instance and opens a short AudioRecord
 * to see if the microphone delivers data.
 */
package com.jalronex.tinsecret.chat.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records voice messages (AMR files) and checks that the microphone can be used.
 */
public class AudioManager {

    private static final String TAG = "AudioManager";

    private MediaRecorder mMediaRecorder;
    private final String mDir;
    private String mCurrentFilePath;
    /**
     * True only between a successful start and release; getVoiceLevel reports level 1 outside that
     * span.
     */
    private boolean isPrepared;
    private AudioStateListener mListener;

    public interface AudioStateListener {
        void wellPrepared();
    }

    public AudioManager(String dir) {
        mDir = dir;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * Starts recording into a new file in the directory.
     */
    public void prepareAudio() {
        try {
            // Cleared first, so a failed setup leaves no stale "recording" state behind.
            isPrepared = false;
            java.io.File dir = new java.io.File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random UUID name, so each recording gets its own file and earlier ones are not
            // overwritten.
            java.io.File file = new java.io.File(dir, java.util.UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            // Drops any recorder still running before making a new one; its file stays on disk.
            release();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
            if (mListener != null) {
                // Called only after start() returned, so the listener never hears of a recorder
                // that failed to start.
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareAudio: ", e);
            cancel();
        }
    }

    /**
     * Loudness level 1..maxLevel while recording.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared && mMediaRecorder != null) {
            try {
                // Amplitude 0..32767 is scaled to 1..maxLevel. Example: maxLevel 7 and amplitude
                // 16384 give 7*16384/32768 + 1 = 4.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    public void release() {
        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws when it has no valid audio, for example on a very
                // short press; the error is logged so that the release below still runs.
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "release: ", e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // The file path is kept so the caller can still read it once recording has stopped.
        isPrepared = false;
    }

    /**
     * Stops and deletes the file being recorded.
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new java.io.File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * Whether the microphone can record: opens a short AudioRecord and reads from it.
     */
    public static boolean isHasPermission() {
        // getMinBufferSize returns a negative error code for unsupported settings, so the code
        // falls back to 2048.
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = 2048;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            short[] buffer = new short[bufferSize];
            // True only when the recorder initialized, entered the recording state and the read
            // returned 0 or more.
            return audioRecord.read(buffer, 0, buffer.length) >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            // The recorder is stopped and released on every path, including the early returns, so
            // the microphone is not left held.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception ignored) {
                }
                audioRecord.release();
            }
        }
    }
}
