/*
 * A FrameLayout that plays one URL through a MediaPlayer drawing into a TextureView, with a
 * controller stacked above the picture in a shared black container. start creates and prepares a
 * fresh player through startPrepare, and that player's listeners drive mCurrentPlayState; every
 * change goes through setPlayState so the controller follows. The surface and the player can
 * appear in either order, and whichever arrives second attaches to the other. The position is
 * cached in mCurrentPosition and, when a ProgressManager is set, saved per URL and restored in
 * onPrepared.
 */
package com.telrilor.library.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.telrilor.library.video.control.BaseVideoController;
import com.telrilor.library.video.control.MediaPlayerControl;
import com.telrilor.library.video.helper.L;
import com.telrilor.library.video.helper.PlayerUtils;
import com.telrilor.library.video.manager.ProgressManager;

import java.io.File;

/**
 * 视频播放视图：MediaPlayer 输出到 TextureView，控制器盖在画面上。
 * 播放状态见 BaseVideoController；全屏时把播放容器移到全屏父视图（setFullScreenView 给出的视图，
 * 默认为 Activity 的内容区）并切到横屏。
 */
public class SuVideoView extends FrameLayout implements MediaPlayerControl, TextureView.SurfaceTextureListener {

    /**
     * These use the same numbers the controller documents; isInPlaybackState treats PREPARED
     * through BUFFERED as usable.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    /**
     * Equal to BaseVideoController.PLAYER_NORMAL and PLAYER_FULL_SCREEN, 10 and 11.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    /**
     * 画面比例：0 默认（按视频比例完整显示），1 铺满裁剪，2 拉伸铺满
     */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_CENTER_CROP = 1;
    public static final int SCREEN_SCALE_MATCH_PARENT = 2;

    /**
     * Holds the texture view and the controller. It is the unit moved between this view and the
     * full-screen parent, so the controller travels with the picture.
     */
    private final FrameLayout mPlayerContainer;
    private final TextureView mTextureView;
    /**
     * Null until startPrepare and again after releasePlayer; most calls check for null or
     * isInPlaybackState before using it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture while it exists and is null once it is destroyed.
     */
    private Surface mSurface;
    private BaseVideoController mVideoController;
    private ProgressManager mProgressManager;
    private ViewGroup mFullScreenView;

    private String mUrl;
    private boolean mIsLocal;
    private boolean mIsLooping;
    private boolean mIsMute;
    private boolean mIsFullScreen;
    private boolean mIsLocked;
    private int mScreenScale = SCREEN_SCALE_DEFAULT;
    private int mCurrentPlayState = STATE_IDLE;
    private int mCurrentPlayerState = PLAYER_NORMAL;
    private int mBufferedPercentage;
    /**
     * Last known position in milliseconds. While no player is usable it also holds a pending seek
     * target, which onPrepared applies.
     */
    private long mCurrentPosition;
    private int mVideoWidth;
    private int mVideoHeight;

    public SuVideoView(Context context) {
        this(context, (AttributeSet) null);
    }

    public SuVideoView(Context context, String url) {
        this(context, (AttributeSet) null);
        mUrl = url;
    }

    /**
     * The texture view sits centered inside the black container, so applyScreenScale can shrink or
     * enlarge it within a black frame.
     */
    public SuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        mPlayerContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        setUrl(url, false);
    }

    /**
     * @param isLocal url 是否为本地文件路径
     */
    public void setUrl(String url, boolean isLocal) {
        // Release runs before mUrl changes, so the outgoing position is saved under the old URL.
        // Setting the same URL again keeps the current player.
        if (!TextUtils.equals(mUrl, url) && mMediaPlayer != null) {
            release();
        }
        mUrl = url;
        mIsLocal = isLocal;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setVideoController(BaseVideoController controller) {
        // The old controller is removed from both the view tree and the player, so it stops
        // driving playback.
        if (mVideoController != null) {
            mPlayerContainer.removeView(mVideoController);
            mVideoController.setMediaPlayer(null);
        }
        mVideoController = controller;
        if (controller != null) {
            // A view may have only one parent, so any previous parent gives it up before it is
            // added here.
            ViewParent parent = controller.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(controller);
            }
            controller.setMediaPlayer(this);
            // Added after the texture view, so it draws above the picture.
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Brings a newly attached controller up to date with the current states.
            controller.setPlayerState(mCurrentPlayerState);
            controller.setPlayState(mCurrentPlayState);
        }
    }

    public BaseVideoController getVideoController() {
        return mVideoController;
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setProgressManager(ProgressManager progressManager) {
        mProgressManager = progressManager;
    }

    public void setFullScreenView(ViewGroup fullScreenView) {
        mFullScreenView = fullScreenView;
    }

    /**
     * 开始播放：空闲或出错时重新准备，暂停或完成时继续
     */
    @Override
    public void start() {
        // Idle, error or no player starts a new prepare. A paused or completed player is started
        // in place, and a completed MediaPlayer plays again from the beginning. While preparing,
        // neither branch runs, so a second start does nothing.
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_ERROR || mMediaPlayer == null) {
            startPrepare();
        } else if (isInPlaybackState()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
        // The screen stays on unless start ended in error, for example with an empty URL.
        setKeepScreenOn(mCurrentPlayState != STATE_ERROR);
    }

    private void startPrepare() {
        if (TextUtils.isEmpty(mUrl)) {
            L.e("video url is empty");
            setPlayState(STATE_ERROR);
            return;
        }
        // Any earlier player is freed first, so at most one MediaPlayer exists per view.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                // mCurrentPosition takes priority over saved progress, so a seekTo before prepare
                // or a replay without reset keeps its place. release zeroes it, so saved progress
                // is used after a release.
                long saved = mProgressManager == null ? 0 : mProgressManager.getSavedProgress(mUrl);
                if (mCurrentPosition > 0) {
                    mp.seekTo((int) mCurrentPosition);
                } else if (saved > 0) {
                    mp.seekTo((int) saved);
                }
                // Playback begins right after prepare, so PREPARED is only a passing state.
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Both the cached and the saved position go to 0, so the next prepare starts at
                // the beginning.
                mCurrentPosition = 0;
                if (mProgressManager != null) {
                    mProgressManager.saveProgress(mUrl, 0);
                }
                setKeepScreenOn(false);
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.e("play error " + what + " " + extra);
                setKeepScreenOn(false);
                setPlayState(STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with the completion callback.
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(STATE_BUFFERED);
                }
                return true;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferedPercentage = percent;
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                // Fits the texture to the reported video size as soon as it is known.
                applyScreenScale();
            }
        });
        try {
            if (mIsLocal) {
                // A local path goes through a file URI; anything else is parsed as a URI string.
                mMediaPlayer.setDataSource(getContext(), Uri.fromFile(new File(mUrl)));
            } else {
                mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            }
            mMediaPlayer.setLooping(mIsLooping);
            float volume = mIsMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // prepareAsync returns at once and onPrepared fires later, so PREPARING is set here
            // and replaced there.
            mMediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            // The failed player stays assigned, but ERROR makes the next start prepare a new one.
            setPlayState(STATE_ERROR);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING;
    }

    @Override
    public void pause() {
        // Progress is saved only when actually playing, while the player can still report its
        // position.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            saveProgress();
            setPlayState(STATE_PAUSED);
            setKeepScreenOn(false);
        }
    }

    /**
     * 从暂停中恢复
     */
    public void resume() {
        if (isInPlaybackState() && !mMediaPlayer.isPlaying() && mCurrentPlayState != STATE_PLAYBACK_COMPLETED) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
            setKeepScreenOn(true);
        }
    }

    /**
     * 释放播放器，保存进度，回到空闲状态
     */
    public void release() {
        // Saving must come before releasing, because saveProgress needs a usable player to read
        // the position.
        saveProgress();
        releasePlayer();
        mCurrentPosition = 0;
        setKeepScreenOn(false);
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            try {
                // The field is nulled even if reset or release throws.
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
    }

    private void saveProgress() {
        // Completed playback is skipped because onCompletion has already saved 0 for this URL.
        if (mProgressManager != null && isInPlaybackState() && mCurrentPlayState != STATE_PLAYBACK_COMPLETED) {
            mProgressManager.saveProgress(mUrl, getCurrentPosition());
        }
    }

    private void setPlayState(int playState) {
        // This is the single point where the play state changes, and it keeps the field and the
        // controller in step.
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }

    private void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) {
            mVideoController.setPlayerState(playerState);
        }
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public int getCurrentPlayerState() {
        return mCurrentPlayerState;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Refreshes the cache only while the player is usable; otherwise it returns the last known
        // or pending value.
        if (isInPlaybackState()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
        }
        return mCurrentPosition;
    }

    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int) position);
        } else {
            mCurrentPosition = position;
        }
    }

    @Override
    public int getBufferedPercentage() {
        return mMediaPlayer == null ? 0 : mBufferedPercentage;
    }

    @Override
    public void replay(boolean resetPosition) {
        // replay always builds a new player. With resetPosition false, onPrepared resumes from
        // mCurrentPosition or from the saved progress.
        if (resetPosition) {
            mCurrentPosition = 0;
            if (mProgressManager != null) {
                mProgressManager.saveProgress(mUrl, 0);
            }
        }
        startPrepare();
    }

    @Override
    public void setLock(boolean isLocked) {
        mIsLocked = isLocked;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    @Override
    public void setMute(boolean isMute) {
        // Stored so that startPrepare applies the same volume to later players.
        mIsMute = isMute;
        if (mMediaPlayer != null) {
            float volume = isMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean isMute() {
        return mIsMute;
    }

    public int getScreenScale() {
        return mScreenScale;
    }

    public void setScreenScale(int screenScale) {
        mScreenScale = screenScale;
        applyScreenScale();
    }

    /**
     * 按画面比例设置 TextureView 的大小
     */
    private void applyScreenScale() {
        // Example with a 1000x1000 container and a 400x200 video (ratio 2.0). In default mode the
        // video is wider, so the width stays 1000 and the height becomes 500, leaving bars above
        // and below. Center crop flips the test, giving height 1000 and width 2000, centered and
        // overflowing the sides.
        int width = mPlayerContainer.getWidth();
        int height = mPlayerContainer.getHeight();
        LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
        // Before the video or container size is known, and always in match-parent mode, the
        // texture simply fills the container.
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width <= 0 || height <= 0 || mScreenScale == SCREEN_SCALE_MATCH_PARENT) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            float videoRatio = (float) mVideoWidth / mVideoHeight;
            float viewRatio = (float) width / height;
            boolean fitWidth = mScreenScale == SCREEN_SCALE_CENTER_CROP ? videoRatio < viewRatio : videoRatio > viewRatio;
            if (fitWidth) {
                params.width = width;
                params.height = (int) (width / videoRatio);
            } else {
                params.height = height;
                params.width = (int) (height * videoRatio);
            }
        }
        params.gravity = Gravity.CENTER;
        mTextureView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted because the container has not yet been laid out at its new size when this
        // callback runs.
        post(new Runnable() {
            @Override
            public void run() {
                applyScreenScale();
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * 进入全屏：横屏，播放容器移到全屏父视图
     */
    @Override
    public void startFullScreen() {
        if (mIsFullScreen) {
            return;
        }
        // With no parent to move into, full screen is not entered and the state stays normal.
        ViewGroup fullParent = getFullScreenParent();
        if (fullParent == null) {
            return;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideSystemBar(activity, true);
        }
        // Removed from this view first, because a view can have only one parent. This view keeps
        // its place in the layout, now empty.
        removeView(mPlayerContainer);
        fullParent.addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIsFullScreen = true;
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    /**
     * 退出全屏：竖屏，播放容器回到本视图
     */
    @Override
    public void stopFullScreen() {
        if (!mIsFullScreen) {
            return;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            // Portrait is requested on exit, whatever the orientation was before entering.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hideSystemBar(activity, false);
        }
        // The container is taken from its actual parent rather than from getFullScreenParent, so
        // this works even if setFullScreenView was called in the meantime.
        ViewParent parent = mPlayerContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mPlayerContainer);
        }
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIsFullScreen = false;
        setPlayerState(PLAYER_NORMAL);
    }

    /**
     * An explicit full-screen view comes first, then the activity's content area, then the content
     * area of the window that holds this view.
     */
    private ViewGroup getFullScreenParent() {
        if (mFullScreenView != null) {
            return mFullScreenView;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            // 用 Application 创建的播放器，按所在窗口找内容区
            View root = getRootView();
            View content = root == null ? null : root.findViewById(android.R.id.content);
            return content instanceof ViewGroup ? (ViewGroup) content : null;
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private void hideSystemBar(Activity activity, boolean hide) {
        View decorView = activity.getWindow().getDecorView();
        // Hiding ORs these flags into the current ones and showing masks them out, leaving other
        // flags as they were.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(hide ? visibility | flags : visibility & ~flags);
    }

    /**
     * 返回键：先交给控制器，全屏时退出全屏
     */
    public boolean onBackPressed() {
        // The controller may consume the key first. Otherwise full screen is left, and false lets
        // the host handle back.
        if (mVideoController != null && mVideoController.onBackPressed()) {
            return true;
        }
        if (mIsFullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Attaches the new surface to a player that was created before the texture was ready.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before the surface is released. Returning true lets TextureView
        // release the SurfaceTexture.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
