/*
 * Controller overlay that finds its child views in mControllerView, routes clicks and seek-bar
 * events back to itself, and turns player state changes into visibility of the bars, thumbnail,
 * loading spinner and completion view. It drives the player only through mMediaPlayer, checked for
 * null before use here. setProgress feeds the seek bar and time labels from the player and is
 * skipped while the user drags or after setLive. Tapping the controller toggles the bars; locking
 * leaves only the lock button, which is offered only in full screen.
 */
package com.telrilor.library.video.control.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.video.SuVideoView;
import com.telrilor.library.video.control.GestureVideoController;
import com.telrilor.library.video.helper.PlayerUtils;

/**
 * 标准播放控制器：顶部返回与标题，底部播放/暂停、进度条、时间与全屏按钮，左侧锁定按钮；
 * 点击画面显示或隐藏控制栏。直播（setLive）时隐藏进度与时间。
 */
public class StandardVideoController extends GestureVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected LinearLayout mTopContainer;
    protected LinearLayout mBottomContainer;
    protected ImageView mFullScreenButton;
    protected ImageView mPlayButton;
    protected ImageView mLockButton;
    protected ImageView mBackButton;
    protected ImageView mThumb;
    protected ImageView mReplayButton;
    protected TextView mTitle;
    protected TextView mCurrTime;
    protected TextView mTotalTime;
    protected SeekBar mVideoProgress;
    protected ProgressBar mLoadingProgress;
    protected FrameLayout mCompleteContainer;
    /**
     * Set only by setLive; once true, setProgress stops updating the seek bar and labels.
     */
    private boolean mIsLive;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so periodic progress updates do
     * not pull the seek bar away from the user's finger.
     */
    private boolean mIsDragging;

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initView.
        return R.layout.suplayer_layout_standard_controller;
    }

    @Override
    protected void initView() {
        // Runs the superclass setup first; the lookups below read mControllerView.
        super.initView();
        mTopContainer = mControllerView.findViewById(R.id.top_container);
        mBottomContainer = mControllerView.findViewById(R.id.bottom_container);
        mFullScreenButton = mControllerView.findViewById(R.id.fullscreen);
        mPlayButton = mControllerView.findViewById(R.id.iv_play);
        mLockButton = mControllerView.findViewById(R.id.lock);
        mBackButton = mControllerView.findViewById(R.id.back);
        mThumb = mControllerView.findViewById(R.id.thumb);
        mReplayButton = mControllerView.findViewById(R.id.iv_replay);
        mTitle = mControllerView.findViewById(R.id.title);
        mCurrTime = mControllerView.findViewById(R.id.curr_time);
        mTotalTime = mControllerView.findViewById(R.id.total_time);
        mVideoProgress = mControllerView.findViewById(R.id.seekBar);
        mLoadingProgress = mControllerView.findViewById(R.id.loading);
        mCompleteContainer = mControllerView.findViewById(R.id.complete_container);
        mFullScreenButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mLockButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mReplayButton.setOnClickListener(this);
        mThumb.setOnClickListener(this);
        mVideoProgress.setOnSeekBarChangeListener(this);
        // A tap on the controller itself reaches onClick with v == this and toggles the bars.
        setOnClickListener(this);
    }

    public ImageView getThumb() {
        return mThumb;
    }

    /**
     * 直播：不显示进度与时间
     */
    public void setLive() {
        // Needs initView to have run; setPlayState never makes these three views visible again.
        mIsLive = true;
        mVideoProgress.setVisibility(GONE);
        mTotalTime.setVisibility(GONE);
        mCurrTime.setVisibility(GONE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id; the controller itself is matched by identity last.
        if (id == R.id.fullscreen) {
            doStartStopFullScreen();
        } else if (id == R.id.lock) {
            doLockUnlock();
        } else if (id == R.id.iv_play || id == R.id.thumb) {
            // The play button and the thumbnail both toggle pause and resume.
            doPauseResume();
        } else if (id == R.id.iv_replay) {
            if (mMediaPlayer != null) {
                mMediaPlayer.replay(true);
            }
        } else if (id == R.id.back) {
            // Back first leaves full screen; otherwise it finishes the Activity found through any
            // context wrappers, and does nothing if none is found.
            if (mMediaPlayer != null && mMediaPlayer.isFullScreen()) {
                mMediaPlayer.stopFullScreen();
            } else {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (v == this) {
            if (mShowing) {
                hide();
            } else {
                show();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // While locked only the lock button appears, so the bars stay hidden and cannot be used.
        if (mIsLocked) {
            mLockButton.setVisibility(VISIBLE);
            return;
        }
        mTopContainer.setVisibility(VISIBLE);
        mBottomContainer.setVisibility(VISIBLE);
        // The lock button is offered only in full screen.
        mLockButton.setVisibility(mMediaPlayer != null && mMediaPlayer.isFullScreen() ? VISIBLE : GONE);
    }

    @Override
    public void hide() {
        // Hides all three, including the lock button, after the superclass hide.
        super.hide();
        mTopContainer.setVisibility(GONE);
        mBottomContainer.setVisibility(GONE);
        mLockButton.setVisibility(GONE);
    }

    @Override
    protected void doLockUnlock() {
        // Reads mIsLocked as it stands after the superclass call; locking hides both bars at once,
        // while unlocking leaves them hidden until the next show.
        super.doLockUnlock();
        mLockButton.setSelected(mIsLocked);
        if (mIsLocked) {
            mTopContainer.setVisibility(GONE);
            mBottomContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        // Full screen turns gestures on and selects the button; any other state deselects it and
        // hides the lock button, since locking belongs to full screen.
        if (playerState == PLAYER_FULL_SCREEN) {
            mIsGestureEnabled = true;
            mFullScreenButton.setSelected(true);
        } else {
            mFullScreenButton.setSelected(false);
            mLockButton.setVisibility(GONE);
        }
    }

    @Override
    public void setPlayState(int playState) {
        // The superclass handles the state first; the switch then adjusts this controller's views.
        super.setPlayState(playState);
        switch (playState) {
            case SuVideoView.STATE_IDLE:
                // Idle resets everything: unlocked both here and on the player, completion view
                // and spinner gone, thumbnail back, and both progress values zeroed.
                hide();
                mIsLocked = false;
                mLockButton.setSelected(false);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setLock(false);
                }
                mCompleteContainer.setVisibility(GONE);
                mLoadingProgress.setVisibility(GONE);
                mThumb.setVisibility(VISIBLE);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
            case SuVideoView.STATE_PREPARING:
                mCompleteContainer.setVisibility(GONE);
                // Preparing shows only the spinner; the thumbnail stays as it was.
                mLoadingProgress.setVisibility(VISIBLE);
                break;
            case SuVideoView.STATE_PLAYING:
                // The selected play button shows the playing icon; the thumbnail is removed once
                // frames play.
                mPlayButton.setSelected(true);
                mLoadingProgress.setVisibility(GONE);
                mCompleteContainer.setVisibility(GONE);
                mThumb.setVisibility(GONE);
                break;
            case SuVideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                // Pausing brings the controls up so the user can resume.
                show();
                break;
            case SuVideoView.STATE_BUFFERING:
                mLoadingProgress.setVisibility(VISIBLE);
                mThumb.setVisibility(GONE);
                break;
            case SuVideoView.STATE_BUFFERED:
                mLoadingProgress.setVisibility(GONE);
                mThumb.setVisibility(GONE);
                break;
            case SuVideoView.STATE_PLAYBACK_COMPLETED:
                // Completion hides the bars, shows the thumbnail with the completion view, and
                // releases any lock on both sides.
                hide();
                mPlayButton.setSelected(false);
                mThumb.setVisibility(VISIBLE);
                mCompleteContainer.setVisibility(VISIBLE);
                mIsLocked = false;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setLock(false);
                }
                break;
            case SuVideoView.STATE_ERROR:
                // An error removes the spinner and thumbnail without showing other controls.
                mLoadingProgress.setVisibility(GONE);
                mThumb.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected int setProgress() {
        // Returns 0 without touching any view when there is no player, the user is dragging, or
        // the stream is live.
        if (mMediaPlayer == null || mIsDragging || mIsLive) {
            return 0;
        }
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        // An unknown duration of 0 or less disables seeking and leaves the progress as it was. The
        // 1.0 forces floating-point division: position 30000 of duration 120000 with a max of 1000
        // gives 250, not 0.
        if (duration > 0) {
            mVideoProgress.setEnabled(true);
            mVideoProgress.setProgress((int) (1.0 * position / duration * mVideoProgress.getMax()));
        } else {
            mVideoProgress.setEnabled(false);
        }
        int percent = mMediaPlayer.getBufferedPercentage();
        // Buffered percent is scaled by ten, so 40 becomes 400; at 95 or more the bar is filled to
        // its max.
        mVideoProgress.setSecondaryProgress(percent >= 95 ? mVideoProgress.getMax() : percent * 10);
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
        // Returns the current position in the player's units.
        return position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count; the label shows the target time while the actual seek waits for
        // the release.
        if (!fromUser || mMediaPlayer == null) {
            return;
        }
        long duration = mMediaPlayer.getDuration();
        // Maps the bar back to time in long arithmetic: progress 250 of max 1000 on a 120000
        // duration gives 30000, shown as 00:30.
        long newPosition = duration * progress / mVideoProgress.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the mShowProgress and mFadeOut callbacks so neither runs mid-drag.
        mIsDragging = true;
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before mShowProgress is posted, otherwise the restarted update would
        // return early in setProgress.
        mIsDragging = false;
        if (mMediaPlayer != null) {
            long duration = mMediaPlayer.getDuration();
            mMediaPlayer.seekTo(duration * seekBar.getProgress() / mVideoProgress.getMax());
        }
        // Restarts periodic updates and shows the controls again.
        post(mShowProgress);
        show();
    }

    /**
     * 锁定时先解锁；全屏时回到竖屏
     */
    @Override
    public boolean onBackPressed() {
        // While locked, back is consumed and only shows the lock button.
        if (mIsLocked) {
            show();
            return true;
        }
        if (mMediaPlayer != null && mMediaPlayer.isFullScreen()) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null) {
                // Forces portrait before leaving full screen.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mMediaPlayer.stopFullScreen();
            return true;
        }
        return super.onBackPressed();
    }
}
