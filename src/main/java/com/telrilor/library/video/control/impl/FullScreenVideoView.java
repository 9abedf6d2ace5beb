package com.telrilor.library.video.control.impl;

import android.content.Context;

import com.telrilor.library.video.SuVideoView;

/**
 * 一直全屏播放的视频视图：显示后即进入全屏，返回键不退出全屏（交给页面关闭）
 */
public class FullScreenVideoView extends SuVideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                startFullScreen();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Only a locked player keeps the key, for its controller to show the controls.
        return isLocked() && getVideoController() != null && getVideoController().onBackPressed();
    }
}
