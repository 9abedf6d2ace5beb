/*
 * Records microphone audio into a fresh UUID-named MP3 file under one directory and caps its
 * length with a countdown timer. getInstance creates one shared instance. prepareAudio releases
 * any earlier recorder, starts a new one, and starts the timer only once recording has begun.
 * Timer callbacks pass elapsed time and percent progress to the registered listener, and the
 * timer's finish triggers stop. stop keeps the file only when the last reported elapsed time
 * reaches the minimum; otherwise delete removes it.
 */
package com.telrilor.library.block.recordblock;

import com.telrilor.library.block.recordblock.lame.MP3Recorder;
import com.telrilor.library.utils.LogUtilsLib;

import java.io.File;
import java.util.UUID;

public class AudioManagerBlock implements RecordOrPlayCountDownTimer.CountDownTimerListener {
    private MP3Recorder mRecorder;
    private final String mFilePath;

    private String mCurrentFilePath;

    private RecordOrPlayCountDownTimer mTimer;
    //最大时长
    private long MaxRecordTime = 80 * 1000;
    //最小时长
    private long MinRecordTime = 1000;
    //当前时长
    private long CurrentRecordTime;

    private boolean isPrepared;

    private static AudioManagerBlock mInstance;

    private AudioManagerBlock(String filepath) {

        mFilePath = filepath;
        LogUtilsLib.i("AudioManagerBlock mFilePath=", filepath);
        mTimer = new RecordOrPlayCountDownTimer(MaxRecordTime, this);
    }

    private RecordStatusUpdateListener mListener;

    public void setRecordStatusUpdateListener(RecordStatusUpdateListener mListener) {
        this.mListener = mListener;
    }

    public static AudioManagerBlock getInstance(String filepath) {
        if (mInstance == null) {
            synchronized (AudioManagerBlock.class) {
                if (mInstance == null) {
                    // Later calls return this same instance and ignore their filepath argument.
                    mInstance = new AudioManagerBlock(filepath);
                }
            }
        }
        return mInstance;
    }

    public void prepareAudio() {
        try {
            isPrepared = false;
            File dir = new File(mFilePath);
            if (!dir.exists())
                dir.mkdirs();

            String filename = GenerateFileName();

            File file = new File(dir, filename);

            // 初始化音频录制
            release();
            mRecorder = new MP3Recorder(file);
            mCurrentFilePath = file.getAbsolutePath();

            isPrepared = true;
            mRecorder.stop();
            mRecorder.start();

            // If the recorder did not start, no timer runs, so no progress or time callbacks
            // arrive.
            if (mRecorder.isRecording()) {
                if (mTimer != null) {
                    mTimer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtilsLib.e("startRecord", e.getMessage());
            isPrepared = false;
            delete();
        }
    }

    @Override
    public void updateProgress(int bfb) {
        if (mListener != null)
            mListener.recordingProgressUpdate(bfb, true);
    }

    @Override
    public void finish() {
        // 录音结束
        stop();
        // Reached when the full maximum time has elapsed; stop reports validity before the final
        // 100% update.
        if (mListener != null)
            mListener.recordingProgressUpdate(100, false);
    }

    @Override
    public void updateTime(long time) {
        CurrentRecordTime = time;
        if (mListener != null)
            mListener.recordingTimeUpdate(time);
    }


    //生成文件名
    private String GenerateFileName() {
        return UUID.randomUUID().toString() + ".mp3";
    }

    /**
     * 释放资源 下次需要重新prepare.
     */
    public void release() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
            mTimer.cancel();
        }
    }

    /**
     * 停止录音，时长过短时删除录音
     */
    public void stop() {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
            mTimer.cancel();
        }

        // Example with the 1000 ms minimum: if the last tick reported 0 ms, the file is deleted
        // and, with the time reset to 0, the listener gets false. After a 3000 ms tick the file is
        // kept and the listener gets true.
        if (CurrentRecordTime < MinRecordTime) {
            delete();
        }

        if (mListener != null)
            mListener.isEffective(CurrentRecordTime > MinRecordTime);
    }

    /**
     * 删除 当时长不符合规定删除上一个录音
     */
    public void delete() {
        // Stops the recorder before its file is removed.
        release();

        try {
            if (mCurrentFilePath != null) {
                File file = new File(mCurrentFilePath);
                file.delete();
                mCurrentFilePath = null;
                CurrentRecordTime = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取大致的分贝值
     *
     * @return
     */
    public int getMaxVolume() {
        // mRecorder is null before prepareAudio and after release or delete, so call this only
        // while a recording is set up.
        return mRecorder.getMaxVolume();
    }

    /**
     * 获取当前录制时长
     *
     * @return
     */
    public long getCurrentRecordTime() {
        return CurrentRecordTime;
    }

    /**
     * 设置最大录制时长
     */
    public void setMaxRecordTime(long recordTime) {
        MaxRecordTime = recordTime;
        // The timer fixes its duration when built, so a new one is made and later start calls use
        // the new limit.
        mTimer = new RecordOrPlayCountDownTimer(MaxRecordTime, this);
    }

    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // 最大音量为32768，按比例换算成级别
                mRecorder.getMaxVolume();
                // Example: maxLevel 7 and a maximum volume of 16384 give 7*16384/32768 = 3,
                // returned as 4. Silence returns 1, as do the unprepared and exception paths.
                int prepare = (maxLevel * mRecorder.getMaxVolume()) / 32768;
                return prepare + 1;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public int getVolume() {
        return mRecorder.getVolume();
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
