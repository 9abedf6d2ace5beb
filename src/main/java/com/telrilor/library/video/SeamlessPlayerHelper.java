/*
 * A single shared registry maps each video URL to one SuVideoView, so different screens that ask
 * for the same URL reuse the same player.
 */
package com.telrilor.library.video;

import com.telrilor.library.base.BaseApplication;

import java.util.HashMap;

public class SeamlessPlayerHelper {
    private SeamlessPlayerHelper() {
    }

    private static SeamlessPlayerHelper instance;
    private HashMap<String, SuVideoView> suVideoViews = new HashMap<>();

    /**
     * The instance is created lazily, using a double-checked lock on the class.
     */
    public static SeamlessPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (SeamlessPlayerHelper.class) {
                if (instance == null) {
                    instance = new SeamlessPlayerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Created with the application context so the view is not tied to any single activity. A null
     * URL is a valid map key here.
     */
    public SuVideoView getSuVideoView(String videoUrl) {
        if (suVideoViews.containsKey(videoUrl)) {
            return suVideoViews.get(videoUrl);
        } else {
            SuVideoView suVideoView = new SuVideoView(BaseApplication.getInstance(), videoUrl);
            suVideoViews.put(videoUrl, suVideoView);
            return suVideoView;
        }
    }

    /**
     * Releases the stored player and forgets it. It does nothing for an unknown URL, and any
     * exception is swallowed.
     */
    public void release(String videoUrl) {
        try {
            if (suVideoViews.containsKey(videoUrl)) {
                suVideoViews.get(videoUrl).release();
                suVideoViews.remove(videoUrl);
            }
        } catch (Exception e) {
        }
    }

    public void release(SuVideoView suVideoView) {
        try {
            if (suVideoViews.containsValue(suVideoView)) {
                suVideoView.release();
                // Removing through the value collection deletes one entry that holds this view.
                suVideoViews.values().remove(suVideoView);
            }
        } catch (Exception e) {
        }
    }
}
