/*
 * Operations a controller may call on the player: playback, seeking, position and buffering
 * queries, full-screen switching, replay, gesture lock and mute, with positions and durations as
 * long values.
 */
package com.telrilor.library.video.control;

/**
 * 控制器对播放器的操作
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);

    int getBufferedPercentage();

    boolean isFullScreen();

    void startFullScreen();

    void stopFullScreen();

    /**
     * 重新播放，resetPosition 为 true 时从头开始
     */
    void replay(boolean resetPosition);

    /**
     * 锁定时控制器不响应手势
     */
    void setLock(boolean isLocked);

    void setMute(boolean isMute);

    boolean isMute();
}
