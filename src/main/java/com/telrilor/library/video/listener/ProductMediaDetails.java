/*
 * Callback for opening a video's detail page when it is clicked.
 */
package com.telrilor.library.video.listener;

/**
 * 点击视频进入详情
 */
public interface ProductMediaDetails {
    void jumpProductMediaDetails();
}
