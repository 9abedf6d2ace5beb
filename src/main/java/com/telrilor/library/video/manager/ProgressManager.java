package com.telrilor.library.video.manager;

/**
 * 播放进度的保存与恢复
 */
public abstract class ProgressManager {

    /**
     * 保存 url 的播放进度（毫秒）
     */
    public abstract void saveProgress(String url, long progress);

    /**
     * 取 url 保存的播放进度，没有时为 0
     */
    public abstract long getSavedProgress(String url);
}
