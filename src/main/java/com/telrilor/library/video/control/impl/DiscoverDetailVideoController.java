/*
 * Drives the video overlay on a topic detail screen. It shows a cover image, a loading spinner, a
 * thin bottom progress bar, a replay panel and a mute toggle. The player behind mMediaPlayer
 * reports each state change to setPlayState, which switches these views; while playing,
 * mShowProgress is posted and setProgress maps the position onto the bottom bar. All taps go
 * through one onClick: the cover pauses or resumes, replay restarts, the voice button flips
 * isMute, and a tap on the overlay itself goes to the ProductMediaDetails listener. show, hide and
 * the brightness and volume slides are empty, so only horizontal swipes act, by recording a seek
 * target.
 */
package com.telrilor.library.video.control.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telrilor.library.R;
import com.telrilor.library.video.SuVideoView;
import com.telrilor.library.video.control.GestureVideoController;
import com.telrilor.library.video.helper.L;
import com.telrilor.library.video.helper.PlayerUtils;
import com.telrilor.library.video.listener.ProductMediaDetails;

/**
 * 视频话题详情
 */

public class DiscoverDetailVideoController extends GestureVideoController
        implements View.OnClickListener {

    /**
     * Cover image: visible when idle or completed, hidden once playing, buffering or in error;
     * tapping it pauses or resumes.
     */
    private ImageView mThumb;
    private ProgressBar mLoadingProgress;
    private ProgressBar mBottomProgress;
    private ImageView rePlayButton;
    private FrameLayout mCompleteContainer;
    private Animation mShowAnim;
    private Animation mHideAnim;
    private ImageView mStartPlayButton;
    /**
     * Receives taps on the overlay background; while null, those taps do nothing.
     */
    public  ProductMediaDetails productMediaDetails;
    private ImageView voiceEnable;
    private int streamVolume;

    public DiscoverDetailVideoController(Context context) {
        this(context, null);
    }

    public DiscoverDetailVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverDetailVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.suplayer_anim_alpha_in);
        mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.suplayer_anim_alpha_out);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.suplayer_layout_discover_details_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // Views come from mControllerView, so this must run after the base class has inflated the
        // layout from getLayoutId.
        voiceEnable = mControllerView.findViewById(R.id.voice_enable);
        mThumb = mControllerView.findViewById(R.id.thumb);
        mStartPlayButton = mControllerView.findViewById(R.id.start_play);   //开始按钮事件
        mLoadingProgress = mControllerView.findViewById(R.id.loading);
        mBottomProgress = mControllerView.findViewById(R.id.bottom_progress);
        rePlayButton = mControllerView.findViewById(R.id.iv_replay);
        mCompleteContainer = mControllerView.findViewById(R.id.complete_container);
        // The start button starts hidden but keeps its listener and still has its selected state
        // updated by setPlayState.
        mStartPlayButton.setVisibility(GONE);
        mStartPlayButton.setOnClickListener(this);
        mThumb.setOnClickListener(this);
        rePlayButton.setOnClickListener(this);
        mCompleteContainer.setOnClickListener(this);
        voiceEnable.setOnClickListener(this);
        // Registering the overlay itself lets taps on empty space reach the `this == v` branch of
        // onClick.
        setOnClickListener(this);
        // Applies the inherited isMute flag once at setup, so the player starts in the current
        // mute state.
        setMute(isMute);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    /**
     * Left empty, so the hide() calls in setPlayState have no effect and no timed controls appear.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    /**
     * Vertical swipe gestures are ignored here; brightness and volume stay unchanged.
     */
    @Override
    protected void slideToChangeBrightness(float deltaY) {

    }

    @Override
    protected void slideToChangeVolume(float deltaX) {


    }
    private void show(int timeout) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play || id == R.id.thumb) {
            doPauseResume();
        } else if (id == R.id.iv_replay || id == R.id.iv_refresh) {
            if (mMediaPlayer != null) {
                mMediaPlayer.replay(true);
                // Mute is applied again after the restart so the replayed video keeps the user's
                // choice.
                setMute(isMute);
            }
        } else if (id == R.id.voice_enable) {  //调节静音
            // Flips the shared flag first, so the value handed to setMute is the new one.
            isMute = !isMute;
            setMute(isMute);
        }else if (id == R.id.start_play) {
            doPauseResume();
        }
            // 进入视频话题详情
            else if (this ==v)
            {
                if (productMediaDetails!=null){
                    productMediaDetails.jumpProductMediaDetails();
                }
            }

    }

    /**
     * mMediaPlayer is used without a null check, so a player must be attached before this is
     * called.
     */
    public void setRePlay(boolean replay) {
        mMediaPlayer.replay(replay);
    }

    //设置静音还是非静音
    public void setDefaultVoiceMute(boolean isMute) {
        setMute(isMute);
    }


    public void setProductMediaDetails(ProductMediaDetails productMediaDetails) {
        this.productMediaDetails = productMediaDetails;
    }

    @Override
    public void setPlayerState(int playerState) {
        // PLAYER_NORMAL stretches the controller to fill its parent and turns gesture handling off;
        // PLAYER_FULL_SCREEN turns it back on. Other values change nothing.
        if (playerState == PLAYER_NORMAL) {
            this.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            mIsGestureEnabled = false;
        } else if (playerState == PLAYER_FULL_SCREEN) {


            mIsGestureEnabled = true;
        }
    }

    /**
     * The base state handling runs first; then each state sets visibility of the cover, spinner,
     * progress bar and replay panel. Unknown states change nothing.
     */
    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            case SuVideoView.STATE_IDLE:
                L.e("STATE_IDLE");
                hide();
                // Returning to idle releases any lock and clears both progress layers for the next
                // video.
                mMediaPlayer.setLock(false);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mCompleteContainer.setVisibility(GONE);
                mBottomProgress.setVisibility(GONE);
                mLoadingProgress.setVisibility(GONE);
                mThumb.setVisibility(VISIBLE);
                break;
            case SuVideoView.STATE_PREPARING:
                L.e("STATE_PREPARING");
                mCompleteContainer.setVisibility(GONE);
                mLoadingProgress.setVisibility(VISIBLE);
                hide();
                break;
            case SuVideoView.STATE_PREPARED:
                L.e("STATE_PREPARED");
                mBottomProgress.setVisibility(VISIBLE);
                break;
            case SuVideoView.STATE_PLAYING:
                L.e("STATE_PLAYING");
                // Starts the repeating progress updater; it is stopped again only on playback
                // completion by removeCallbacks.
                post(mShowProgress);
                mStartPlayButton.setSelected(true);
                mLoadingProgress.setVisibility(GONE);
                mCompleteContainer.setVisibility(GONE);
                mThumb.setVisibility(GONE);
                break;
            case SuVideoView.STATE_PAUSED:
                L.e("STATE_PAUSED");
                mStartPlayButton.setSelected(false);
                break;
            case SuVideoView.STATE_BUFFERING:
                L.e("STATE_BUFFERING");
                mLoadingProgress.setVisibility(VISIBLE);
                hide();
                mThumb.setVisibility(GONE);
                // While buffering, the start button mirrors whether the player is still actually
                // playing.
                mStartPlayButton.setSelected(mMediaPlayer.isPlaying());
                break;
            case SuVideoView.STATE_BUFFERED:
                L.e("STATE_BUFFERED");
                mLoadingProgress.setVisibility(GONE);
                mThumb.setVisibility(GONE);
                mStartPlayButton.setSelected(mMediaPlayer.isPlaying());
                break;
            case SuVideoView.STATE_PLAYBACK_COMPLETED:
                L.e("STATE_PLAYBACK_COMPLETED");
                hide();
                removeCallbacks(mShowProgress);
                mThumb.setVisibility(VISIBLE);
                mCompleteContainer.setVisibility(VISIBLE);
                mBottomProgress.setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mMediaPlayer.setLock(false);
                break;
            case SuVideoView.STATE_ERROR:
                L.e("STATE_ERROR");
                mLoadingProgress.setVisibility(GONE);
                mThumb.setVisibility(GONE);
                mBottomProgress.setVisibility(GONE);
                break;
        }


    }

    /**
     * 设置进度
     *
     * @return 当前播放位置
     */
    @Override
    protected int setProgress() {
        if (mMediaPlayer == null)
            return 0;

        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        if (duration > 0) {
            //计算进度
            int pos = (int) (1.0 * position / duration * mBottomProgress.getMax());
            mBottomProgress.setProgress(pos);
        }
        int percent = mMediaPlayer.getBufferedPercentage();
        // Buffer percent is scaled by 10, as for a bar of max 1000 (50% gives 500); at 95% or more
        // the bar is filled to its max.
        if (percent >= 95) { //解决缓冲进度不能100%问题
            mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
        } else {
            mBottomProgress.setSecondaryProgress(percent * 10);
        }
        return position;
    }


    /**
     * 滑动改变播放位置
     *
     * @param deltaX ：手指在横向上的偏移量（手指滑动到屏幕右边，deltaX为负值；手指滑动到屏幕左边，deltaX为正值）
     */
    @Override
    public void slideToChangePosition(float deltaX) {
        try {
            hide();
            mCenterView.setProVisibility(GONE);
            float deltas = - deltaX;
            int width = getMeasuredWidth();
            int duration = (int) mMediaPlayer.getDuration();
            // A negative duration means it is not known, so the swipe is ignored.
            if (duration < 0) {
                return;
            }
            int stepTime = (int) (deltas / width * 120000 + (int)mMediaPlayer.getCurrentPosition());
            if (stepTime > duration) {
                stepTime = duration;
            }
            if (stepTime < 0) {
                stepTime = 0;
            }
            mPosition = stepTime;
            int showTime = stepTime * 1000 / duration;

            mNeedSeek = true;


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ImageView getThumb() {
        return mThumb;
    }


    /**
     * 处理返回按键,全屏状态下退出全屏
     */
    @Override
    public boolean onBackPressed() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return super.onBackPressed();
        }
        if (mMediaPlayer.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void changeVoice(boolean isMute) {
        if (voiceEnable!=null)
        voiceEnable.setSelected(!isMute);
    }
}
