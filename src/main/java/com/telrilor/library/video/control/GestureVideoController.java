/*
 * Turns swipes on the controller into seek, brightness or volume changes. A GestureDetector
 * records the starting volume and brightness on touch down and picks one mode on the first scroll
 * step. Each later step computes the value from the start value plus the total displacement since
 * touch down, so changes do not accumulate. A seek is only previewed during the swipe and is
 * applied in onTouchEvent when the finger lifts.
 */
package com.telrilor.library.video.control;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.telrilor.library.video.helper.PlayerUtils;

/**
 * 支持手势的控制器：横向滑动调节进度（松手后跳转），左半边竖向滑动调节亮度，右半边调节音量
 */
public abstract class GestureVideoController extends BaseVideoController {

    protected boolean mIsGestureEnabled = true;
    protected CenterView mCenterView;
    /**
     * Pending seek target in milliseconds; mNeedSeek says whether lifting the finger should apply
     * it.
     */
    protected int mPosition;
    protected boolean mNeedSeek;

    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    /**
     * Start values captured in onDown. A brightness of -1 means there is no window value, and
     * slideToChangeBrightness then starts from 0.5.
     */
    private float mStreamVolume;
    private float mBrightness;
    private boolean mFirstTouch;
    private boolean mChangePosition;
    private boolean mChangeBrightness;
    private boolean mChangeVolume;
    /**
     * True from the first handled scroll step until the finger lifts; while it is set, touch
     * events are consumed here.
     */
    private boolean mScrolling;

    public GestureVideoController(Context context) {
        this(context, null);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        // Added after the inflated layout so it sits above it, centered and hidden until a swipe.
        mCenterView = new CenterView(getContext());
        mCenterView.setVisibility(GONE);
        addView(mCenterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mAudioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (mAudioManager != null) {
                    mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                Activity activity = PlayerUtils.scanForActivity(getContext());
                mBrightness = activity == null ? -1 : activity.getWindow().getAttributes().screenBrightness;
                mFirstTouch = true;
                // Returning true on down is needed for the detector to report the scrolls that
                // follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without a start event, or while locked or disabled, the swipe is ignored.
                if (e1 == null || mIsLocked || !mIsGestureEnabled) {
                    return false;
                }
                float deltaX = e1.getX() - e2.getX();
                float deltaY = e1.getY() - e2.getY();
                if (mFirstTouch) {
                    // Decided once, from the first step: a mostly horizontal move, ties included,
                    // seeks, and a vertical one adjusts volume on the right half and brightness on
                    // the left.
                    mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY);
                    if (!mChangePosition) {
                        if (e2.getX() > getMeasuredWidth() / 2f) {
                            mChangeVolume = true;
                        } else {
                            mChangeBrightness = true;
                        }
                    }
                    mFirstTouch = false;
                    mScrolling = true;
                    cancelLongPress();
                    mCenterView.setVisibility(VISIBLE);
                }
                if (mChangePosition) {
                    slideToChangePosition(deltaX);
                } else if (mChangeBrightness) {
                    slideToChangeBrightness(deltaY);
                } else if (mChangeVolume) {
                    slideToChangeVolume(deltaY);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including the up that ends the gesture.
        boolean detected = mGestureDetector != null && mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mCenterView != null) {
                mCenterView.setVisibility(GONE);
            }
            // The seek happens once, on lift or cancel, not on each scroll step.
            if (mNeedSeek && mMediaPlayer != null) {
                mMediaPlayer.seekTo(mPosition);
                mNeedSeek = false;
            }
            boolean wasScrolling = mScrolling;
            mScrolling = false;
            mChangePosition = false;
            mChangeBrightness = false;
            mChangeVolume = false;
            // Returning early keeps the up that ends a scroll from reaching super.onTouchEvent.
            if (wasScrolling) {
                return true;
            }
        }
        if (mScrolling) {
            return true;
        }
        return super.onTouchEvent(event) || detected;
    }

    /**
     * 横向滑动调节进度，松手后跳转到 mPosition
     *
     * @param deltaX 手指向右滑动为负值
     */
    protected void slideToChangePosition(float deltaX) {
        if (mMediaPlayer == null) {
            return;
        }
        mCenterView.setProVisibility(GONE);
        int width = getMeasuredWidth();
        int duration = (int) mMediaPlayer.getDuration();
        // getDuration reports 0 without a usable player, so nothing is previewed.
        if (width <= 0 || duration <= 0) {
            return;
        }
        // A full-width swipe moves 120 seconds. On a 1080 px wide view, dragging right 540 px
        // gives deltaX -540 and a target 60,000 ms past the current position, clamped to
        // 0..duration.
        int position = (int) (-deltaX / width * 120000 + mMediaPlayer.getCurrentPosition());
        position = Math.max(0, Math.min(duration, position));
        mCenterView.setTextView(PlayerUtils.stringForTime(position) + "/" + PlayerUtils.stringForTime(duration));
        mPosition = position;
        mNeedSeek = true;
    }

    /**
     * 竖向滑动调节亮度
     *
     * @param deltaY 手指向上滑动为正值
     */
    protected void slideToChangeBrightness(float deltaY) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        mCenterView.setProVisibility(VISIBLE);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        int height = getMeasuredHeight();
        if (mBrightness == -1) {
            mBrightness = 0.5f;
        }
        // Half the view's height spans the whole 0..1 range. With height 1000, a 250 px upward
        // drag adds 0.5, taking 0.5 to 1.0.
        float brightness = deltaY * 2 / Math.max(1, height) + mBrightness;
        brightness = Math.max(0f, Math.min(1f, brightness));
        int percent = (int) (brightness * 100);
        mCenterView.setTextView("亮度 " + percent + "%");
        mCenterView.setProPercent(percent);
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * 竖向滑动调节音量
     *
     * @param deltaY 手指向上滑动为正值
     */
    protected void slideToChangeVolume(float deltaY) {
        if (mAudioManager == null) {
            return;
        }
        mCenterView.setProVisibility(VISIBLE);
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int height = getMeasuredHeight();
        // Half the height spans the full volume range. With a max of 15 and height 1000, a 200 px
        // upward drag adds 6 steps, so 5 becomes 11, shown as 73%.
        float deltaV = deltaY * 2 / Math.max(1, height) * streamMaxVolume;
        float index = Math.max(0, Math.min(streamMaxVolume, mStreamVolume + deltaV));
        int percent = streamMaxVolume == 0 ? 0 : (int) (index / streamMaxVolume * 100);
        mCenterView.setTextView("音量 " + percent + "%");
        mCenterView.setProPercent(percent);
        // The index is truncated to a whole step, and flag 0 shows no system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
    }
}
