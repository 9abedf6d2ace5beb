/*
 * Holds one shared ExoPlayer that shows a single URL in a given PlayerView, always muted and
 * looping, read through a disk cache when one could be built. Callers prepare with an init
 * overload, toggle with play and poll getState or isLoading, and release frees the player so the
 * next init creates a new one. The four-argument init replaces the stored event listener, and the
 * three-argument init attaches whichever listener was stored last.
 */
package com.telrilor.library.video;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.telrilor.library.R;
import com.telrilor.library.utils.Utils;

import java.io.File;

/**
 * SimpleExoPlayer  的播放辅助类
 */
public class VideoPlayHelper {
    private String TAG = "VideoPlayHelper";
    private SimpleExoPlayer player;
    private CacheDataSourceFactory cachedDataSourceFactory;
    private static VideoPlayHelper videoCheckHelper;
    /**
     * Stored between calls: setListener only stores it, while the four-argument init and release
     * also remove it from the player.
     */
    private Player.EventListener listener;
    /**
     * Always muted. Adds the listener currently stored, if any.
     */
    public void init(boolean isPlay,String url,PlayerView  playerView){
        if(player==null){
            player = ExoPlayerFactory.newSimpleInstance(Utils.getApp());
        }
        player.setRepeatMode(Player.REPEAT_MODE_ALL);//repeat play
        // prepare below, with both resets true, drops any earlier source and starts this URL from
        // the beginning.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory()).createMediaSource(Uri.parse(url));
        playerView.setPlayer(player);
        player.setPlayWhenReady(isPlay);// start auto play
        player.setVolume(0f);
        if(listener!=null){
            player.addListener(listener);
        }
        player.prepare(videoSource, true, true);
    }
    public void init(boolean isPlay,String url,PlayerView  playerView,Player.EventListener listener){
        // Only a different, previously stored listener is detached; passing the same one again
        // leaves it registered before addListener below.
        if(player!=null && this.listener!=null && this.listener!=listener){
            player.removeListener(this.listener);
        }
        this.listener=listener;
        if(player==null){
            player = ExoPlayerFactory.newSimpleInstance(Utils.getApp());
        }
        player.setRepeatMode(Player.REPEAT_MODE_ALL);//repeat play
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory()).createMediaSource(Uri.parse(url));
        playerView.setPlayer(player);
        player.setPlayWhenReady(isPlay);// start auto play
        player.setVolume(0f);
        player.addListener(listener);
        player.prepare(videoSource, true, true);
    }
    public void setListener(Player.EventListener listener) {
        this.listener = listener;
    }

    /**
     * Falls back to an uncached factory when the constructor could not build the cache.
     */
    private DataSource.Factory dataSourceFactory() {
        if (cachedDataSourceFactory != null) {
            return cachedDataSourceFactory;
        }
        return new DefaultDataSourceFactory(Utils.getApp(),
                Util.getUserAgent(Utils.getApp(), Utils.getApp().getString(R.string.app_name)));
    }

    public void play(boolean play) {
        if(player == null){
            return;
        }
        player.setPlayWhenReady(play);
    }

    /**
     * Caches into app_video under the external cache dir, capped at 1 GiB with LRU eviction; on
     * any failure cachedDataSourceFactory stays null.
     */
    private VideoPlayHelper() {
        try {
            DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(Utils.getApp(),
                    Util.getUserAgent(Utils.getApp(), Utils.getApp().getString(R.string.app_name)));
            File cache = new File(Utils.getApp().getExternalCacheDir().getAbsolutePath(), "app_video");
            SimpleCache simpleCache = new SimpleCache(cache, new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 1024));
            cachedDataSourceFactory = new CacheDataSourceFactory(simpleCache, upstreamFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static VideoPlayHelper getInstance() {
        // 单例模式
        if (videoCheckHelper == null){
            synchronized (VideoPlayHelper.class) {
                if (videoCheckHelper == null){
                    videoCheckHelper = new VideoPlayHelper();
                }
            }
        }
        return videoCheckHelper;
    }

    /**
     * Returns an ExoPlayer state constant, or -1 before init or after release.
     */
    public int getState(){
        if(player!=null){
           return player.getPlaybackState();
        }
        return -1;
    }
    public boolean isLoading(){
        if(player!=null){
            return player.isLoading();
        }
        return false;
    }
    /**
     * When a player existed, this also clears the stored listener, so the three-argument init then
     * attaches none; play does nothing until init runs again.
     */
    public void release() {
        try {
            if (player != null) {
                player.removeListener(listener);
                player.release();
                player = null;
                listener=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
