/*
 * A push-to-talk button that drives an AudioManager from touch events. A press starts recording
 * and a tick posted on the main thread every 100 ms adds up the elapsed time; moving the finger
 * above the button switches the state to cancel. On release, finishRecording hands the file and
 * its duration to the listener, or deletes recordings that are too short, and reset returns the
 * button to normal. The label text follows mCurrentState through changeState.
 */
package com.jalronex.tinsecret.chat.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.Config;

/**
 * Hold-to-talk button: recording starts on press, a release sends it, sliding up and releasing
 * cancels. Recordings shorter than a second are dropped; at the maximum time the recording ends
 * by itself.
 */
public class AudioRecorderButton extends Button {

    public interface BeforeTouchListener {
        void beforeTouch();
    }

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Pixels above the button's top edge; MotionEvent y is relative to the view, so it goes
     * negative once the finger leaves the top.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    private static final float MIN_SECONDS = 1f;

    private int mCurrentState = STATE_NORMAL;
    private boolean isRecording = false;
    /**
     * Seconds, counted as 0.1 per tick rather than read from a clock.
     */
    private float mTime;
    private int maxRecordTime = 60;
    private final AudioManager mAudioManager;
    /**
     * The main looper, so tick runs on the thread that also handles touches and no locking is
     * needed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BeforeTouchListener beforeTouchListener;
    private AudioFinishRecorderListener mListener;

    /**
     * With the default limit of 60, recording ends by itself after about 600 ticks; it stops
     * re-posting as soon as isRecording turns false.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                return;
            }
            mTime += 0.1f;
            if (mTime >= maxRecordTime) {
                finishRecording();
                return;
            }
            mHandler.postDelayed(this, 100);
        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager = new AudioManager(Config.dir);
        changeState(STATE_NORMAL);
    }

    public void setBeforeTouchListener(BeforeTouchListener listener) {
        this.beforeTouchListener = listener;
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.mListener = listener;
    }

    public void setMaxRecordTime(int seconds) {
        this.maxRecordTime = seconds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (beforeTouchListener != null) {
                    beforeTouchListener.beforeTouch();
                }
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // The state follows the finger both ways: sliding back down over the 50-pixel
                    // line returns to recording.
                    changeState(y < -DISTANCE_Y_CANCEL ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Start failed, or recording already ended at the time limit, so there is nothing
                // to finish.
                if (!isRecording) {
                    reset();
                    break;
                }
                // A system-cancelled gesture is always thrown away, even if the finger never
                // reached the cancel zone.
                if (mCurrentState == STATE_WANT_TO_CANCEL || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mAudioManager.cancel();
                    reset();
                } else {
                    finishRecording();
                }
                break;
            default:
                break;
        }
        // Always claiming the event, so the MOVE and UP of the same gesture come back to this
        // view.
        return true;
    }

    private void startRecording() {
        mTime = 0;
        mAudioManager.prepareAudio();
        // prepareAudio clears the path through cancel when setup fails, so a null path means no
        // recording is running.
        if (mAudioManager.getCurrentFilePath() == null) {
            reset();
            return;
        }
        isRecording = true;
        changeState(STATE_RECORDING);
        mHandler.postDelayed(tick, 100);
    }

    private void finishRecording() {
        mHandler.removeCallbacks(tick);
        // A press of under a second deletes the file; nothing reaches the listener.
        if (mTime < MIN_SECONDS) {
            mAudioManager.cancel();
        } else {
            // Stopped before onFinish, so the listener gets a finished file.
            mAudioManager.release();
            if (mListener != null) {
                mListener.onFinish(mTime, mAudioManager.getCurrentFilePath());
            }
        }
        reset();
    }

    private void reset() {
        isRecording = false;
        mHandler.removeCallbacks(tick);
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    private void changeState(int state) {
        mCurrentState = state;
        switch (state) {
            case STATE_RECORDING:
                setText(R.string.str_recorder_recording);
                break;
            case STATE_WANT_TO_CANCEL:
                setText(R.string.str_recorder_want_cancel);
                break;
            default:
                setText(R.string.str_recorder_normal);
                break;
        }
    }
}
