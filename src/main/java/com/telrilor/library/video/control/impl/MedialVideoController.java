/*
 * Controller for a preview page that keeps the parent's views and behaviour but makes a tap on the
 * controller itself pause or resume; every other click goes to the parent.
 */
package com.telrilor.library.video.control.impl;

import android.content.Context;
import android.view.View;

/**
 * 视频预览页的控制器：画面、缩略图与进度同视频话题详情；点击画面暂停或继续播放
 */
public class MedialVideoController extends DiscoverDetailVideoController {

    public MedialVideoController(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            doPauseResume();
        } else {
            super.onClick(v);
        }
    }
}
