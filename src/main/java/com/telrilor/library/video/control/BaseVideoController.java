/*
 * A FrameLayout that inflates a subclass layout into itself and reaches the player only through
 * MediaPlayerControl, which the player view sets when the controller is attached. Two runnables on
 * the view's message queue do the timed work: mShowProgress repeats while playing, and mFadeOut
 * hides the controller after the timeout. Subclasses override default hooks such as setProgress,
 * setPlayerState, changeVoice and onBackPressed.
 */
package com.telrilor.library.video.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.telrilor.library.video.SuVideoView;

/**
 * 播放控制器基类：加载 getLayoutId 的布局，接收播放器状态，
 * 播放时每秒调用一次 setProgress 刷新进度，显示 mDefaultTimeout 毫秒后自动隐藏。
 * 播放状态 playState：-1 出错、0 空闲、1 准备中、2 准备好、3 播放中、4 暂停、5 播放完成、6 缓冲中、7 缓冲结束；
 * 播放器状态 playerState：10 普通、11 全屏。
 */
public abstract class BaseVideoController extends FrameLayout {

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    protected View mControllerView;
    /**
     * The attached player, or null while detached; every method here that uses it checks for null.
     */
    protected MediaPlayerControl mMediaPlayer;
    /**
     * 是否静音
     */
    public boolean isMute;
    protected boolean mShowing;
    protected boolean mIsLocked;
    /**
     * Milliseconds before auto-hide. A value of 0 or less keeps the controller shown until hide is
     * called.
     */
    protected int mDefaultTimeout = 4000;

    /**
     * 刷新进度，播放时每秒一次
     */
    protected Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // Waits until the next whole second of position: at 12,340 ms the next run comes
                // 660 ms later, and the base setProgress returning 0 gives a plain 1,000 ms. The
                // loop ends once the player is not playing.
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    protected final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout and returns this controller itself.
        // getLayoutId and initView run during construction, before subclass fields are
        // initialized, so overrides must not rely on those fields.
        mControllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        initView();
    }

    /**
     * 控制器布局
     */
    protected abstract int getLayoutId();

    /**
     * 绑定布局中的控件
     */
    protected void initView() {
    }

    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
        if (mediaPlayer != null) {
            // The controller's mute flag is pushed into the player, so it overrides the player's
            // own setting.
            mediaPlayer.setMute(isMute);
        }
    }

    public void show() {
        mShowing = true;
        // Clearing the pending fade first means each show restarts the full timeout.
        removeCallbacks(mFadeOut);
        if (mDefaultTimeout > 0) {
            postDelayed(mFadeOut, mDefaultTimeout);
        }
    }

    public void hide() {
        mShowing = false;
        // The base class only tracks the flag; subclasses hide their own views.
        removeCallbacks(mFadeOut);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setPlayerState(int playerState) {
    }

    public void setPlayState(int playState) {
        if (playState == SuVideoView.STATE_PLAYING) {
            // Removing before posting keeps a single refresh chain even if PLAYING arrives twice.
            removeCallbacks(mShowProgress);
            post(mShowProgress);
        } else if (playState == SuVideoView.STATE_PLAYBACK_COMPLETED || playState == SuVideoView.STATE_ERROR || playState == SuVideoView.STATE_IDLE) {
            removeCallbacks(mShowProgress);
        }
    }

    /**
     * 设置静音并同步图标
     */
    public void setMute(boolean mute) {
        isMute = mute;
        if (mMediaPlayer != null) {
            mMediaPlayer.setMute(mute);
        }
        changeVoice(mute);
    }

    /**
     * 静音状态变化时更新图标，子类实现
     */
    public void changeVoice(boolean isMute) {
    }

    protected void doPauseResume() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    protected void doLockUnlock() {
        mIsLocked = !mIsLocked;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLock(mIsLocked);
        }
        // show restarts the auto-hide timer after a lock change.
        show();
    }

    /**
     * 全屏与普通之间切换
     */
    protected void doStartStopFullScreen() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isFullScreen()) {
            mMediaPlayer.stopFullScreen();
        } else {
            mMediaPlayer.startFullScreen();
        }
    }

    /**
     * 刷新进度显示，返回当前位置（毫秒）
     */
    protected int setProgress() {
        return 0;
    }

    /**
     * 处理返回键，返回 true 表示已处理
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runnables are dropped so that none run after the view leaves the window.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }
}
