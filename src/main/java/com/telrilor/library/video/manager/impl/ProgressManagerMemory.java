/*
 * Keeps playback positions per url in one static map shared by every instance, so saved progress
 * outlives any single instance but not the process.
 */
package com.telrilor.library.video.manager.impl;

import com.telrilor.library.video.manager.ProgressManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在内存中保存最近 100 个视频的播放进度
 */
public class ProgressManagerMemory extends ProgressManager {

    private static final int MAX_SIZE = 100;

    /**
     * Access-ordered LinkedHashMap: each get or put moves an entry to the end, and when a put
     * brings the size to 101 the least recently used entry is dropped.
     */
    private static final Map<String, Long> progressMap = new LinkedHashMap<String, Long>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX_SIZE;
        }
    };

    public ProgressManagerMemory() {
    }

    @Override
    public void saveProgress(String url, long progress) {
        if (url == null) {
            return;
        }
        synchronized (progressMap) {
            // Zero or negative progress clears the entry, so a later read returns 0.
            if (progress <= 0) {
                progressMap.remove(url);
            } else {
                progressMap.put(url, progress);
            }
        }
    }

    @Override
    public long getSavedProgress(String url) {
        if (url == null) {
            return 0;
        }
        // Reads lock too, because a get on an access-ordered map reorders it.
        synchronized (progressMap) {
            Long progress = progressMap.get(url);
            return progress == null ? 0 : progress;
        }
    }
}
