/*
 * Keeps one shared ExoPlayer that plays the video of the RecyclerView item scoring highest on
 * ScreenUtils.isPlayCondition once scrolling goes idle. checkVideo picks the item, and
 * playPosition returns the previous item to preview, binds the player to the new item's PlayerView
 * and prepares a looping source. The class listens to its own player: onPlayerStateChanged calls
 * prePlay on the current item and runs a once-per-second progress loop on a main-thread handler
 * while playing. lastPlayViewHolder and lastPlayPosition carry the current item between calls, and
 * stopPlayer, pause and release reset them.
 */
package com.telrilor.library.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.telrilor.library.R;
import com.jalronex.tinsecret.base.ScreenUtils;
import com.telrilor.library.utils.Utils;

import java.io.File;

/**
 * SimpleExoPlayer  的监听器
 */
public class VideoCheckHelper implements Player.EventListener{
    private String TAG = "VideoCheckHelper";
    private SimpleExoPlayer player;
    /**
     * Item bound to the player, which receives preview, prePlay and videoProgress; stopPlayer
     * leaves it set, while pause and release clear it.
     */
    private VideoViewHolderBase lastPlayViewHolder;
    /**
     * Adapter position chosen by the last checkVideo, or -1; because checkVideo only restarts on a
     * change, resetting it to -1 forces a replay even of the same item.
     */
    private int lastPlayPosition = -1;
    private CacheDataSourceFactory cachedDataSourceFactory;
    private String currentPlayUrl;// 当前播放的地址
    private static VideoCheckHelper videoCheckHelper;
    private boolean openVoice = false;// 是否打开声音

    public boolean isOpenVoice() {
        return openVoice;
    }

    /**
     * Re-applies the volume after toggling, because openVoice only sets it while playWhenReady is
     * true, so a change made while paused takes effect here.
     */
    public void play(boolean play) {
        if (player != null) {
            player.setPlayWhenReady(play);
            openVoice(openVoice);
        }
    }

    private VideoCheckHelper() {
        try {
            DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(Utils.getApp(), Util.getUserAgent(Utils.getApp(), Utils.getApp().getString(R.string.app_name)));
            File cache = new File(Utils.getApp().getExternalCacheDir().getAbsolutePath(), "panic_video");
            // Capped at 1024*1024*1024 bytes (1 GiB), evicting least recently used data first.
            SimpleCache simpleCache = new SimpleCache(cache, new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 1024));
            cachedDataSourceFactory = new CacheDataSourceFactory(simpleCache, upstreamFactory);
        } catch (Exception e) {
            // If setup throws, the exception is only printed and cachedDataSourceFactory stays
            // null; playPosition then reads from the network without the cache.
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance, so all callers share one player and cache.
     */
    public static VideoCheckHelper getInstance() {
// 单例模式
        if (videoCheckHelper == null)
            synchronized (VideoCheckHelper.class) {
                if (videoCheckHelper == null)
                    videoCheckHelper = new VideoCheckHelper();
            }
        return videoCheckHelper;
    }

    /**
     * Detaches this listener before stop(true), so the stop is not reported to
     * onPlayerStateChanged; stop(true) drops the prepared source and leaves the player in
     * STATE_IDLE, which playPosition needs before preparing again. The player object is kept for
     * reuse.
     */
    private void stopPlayer() {
        try {
            handler.removeCallbacksAndMessages(null);
            lastPlayPosition = -1;
            if (player != null) {
                player.removeListener(this);
                if (player.getPlaybackState() != Player.STATE_IDLE) {
                    player.stop(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 位移的时候移动
     */
    public void pause() {
        // Keeps the player for reuse but forgets the item and URL; preview is not called on the
        // item.
        try {
            stopPlayer();
            lastPlayPosition = -1;
            lastPlayViewHolder = null;
            currentPlayUrl = null;
        } catch (Exception e) {

        }
    }

    /**
     * After this the next playPosition creates a new player; the cache factory and openVoice
     * setting stay with the singleton.
     */
    public void release() {
        try {
            stopPlayer();
            if (player != null) {
                player.release();
                player.removeListener(this);
                player = null;
            }
            lastPlayPosition = -1;
            lastPlayViewHolder = null;
            currentPlayUrl = null;
        } catch (Exception e) {

        }
    }

    /**
     * Returns early without preparing when the item has no PlayerView or an empty URL; in the
     * empty-URL case the player is still attached to that view and lastPlayViewHolder is
     * unchanged.
     */
    private void playPosition(VideoViewHolderBase videoViewHolderBase) {
        try {
            if (lastPlayViewHolder != null) {
                lastPlayViewHolder.preview();
            }
            stopPlayer();
            if (videoViewHolderBase.getPlayerView() == null)
                return;
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(videoViewHolderBase.getPlayerView().getContext());
            }
            // PlayerView.setPlayer ignores the player it already has, so clearing it first forces
            // a rebind.
            videoViewHolderBase.getPlayerView().setPlayer(null);
            videoViewHolderBase.getPlayerView().setPlayer(player);
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                if (TextUtils.isEmpty(videoViewHolderBase.getVideoUrl()))
                    return;
                currentPlayUrl = videoViewHolderBase.getVideoUrl();
                ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(cachedDataSourceFactory != null ? cachedDataSourceFactory
                        : new DefaultDataSourceFactory(Utils.getApp(), Util.getUserAgent(Utils.getApp(), Utils.getApp().getString(R.string.app_name)))).createMediaSource(Uri.parse(currentPlayUrl));
                player.setRepeatMode(Player.REPEAT_MODE_ALL);//repeat play
                player.setPlayWhenReady(videoViewHolderBase.autoPlay());// start auto play
                // Must follow setPlayWhenReady: with autoPlay false the volume is left as it was
                // until play(true).
                openVoice(openVoice);
                lastPlayViewHolder = videoViewHolderBase;
                // Removing first keeps the listener from being registered twice.
                player.removeListener(this);
                player.addListener(this);
                player.prepare(videoSource, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the current item once its isPlayCondition value falls below 40; lastPlayViewHolder
     * stays set, so the item is tested again on the next check.
     */
    private void onScrolledCheck(RecyclerView recyclerView) {
        if (recyclerView == null)
            return;
        try {
            if (lastPlayViewHolder == null)
                return;
            if (ScreenUtils.isPlayCondition(lastPlayViewHolder.getItemView()) < 40) {// 上次播放的条目可见比例不足 40 时停止播放
                lastPlayViewHolder.preview();
                stopPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageSelected(RecyclerView recyclerView) {
        if (recyclerView == null)
            return;
        if (lastPlayViewHolder != null) {
            lastPlayViewHolder.preview();
            stopPlayer();
        }
        initCheck(recyclerView);
    }

    public void initCheck(RecyclerView recyclerView) {
        if (recyclerView == null)
            return;
        lastPlayPosition = -1;
        checkVideo(recyclerView, 0);
    }

    /**
     * Acts only when newState is SCROLL_STATE_IDLE (0, as passed by initCheck). It takes the first
     * child whose value is 100, or else the highest value of at least 40, and ties go to the
     * earlier child. Example: 55, 80, 80 picks the second child; 55, 100 picks the second; 30, 20
     * picks none and stops playback.
     */
    public void checkVideo(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE)
            return;
        try {
            onScrolledCheck(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int maxCondition = 0;
            int maxPosition = -1;
            VideoViewHolderBase videoViewHolderBase = null;
            for (int i = 0; i < visibleItemCount; i++) {
                // 找到 其中可显示的最大的区域
                View child = recyclerView.getChildAt(i);
                if (child == null)
                    continue;
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (!(holder instanceof VideoViewHolderBase))
                    continue;
                int condition = ScreenUtils.isPlayCondition(child);
                if (condition >= 40)
                    if (condition == 100) {
                        videoViewHolderBase = (VideoViewHolderBase) holder;
                        // Clearing this keeps an earlier partly shown winner from replacing the
                        // fully shown item after the loop.
                        maxPosition = -1;
                        break;
                    } else if (condition > maxCondition) {
                        maxCondition = condition;
                        maxPosition = i;
                    }
            }
            if (maxPosition > -1) {
                View child = recyclerView.getChildAt(maxPosition);
                videoViewHolderBase = (VideoViewHolderBase) recyclerView.getChildViewHolder(child);
            }
            if (videoViewHolderBase == null) {
                stopPlayer();
                return;
            }
            int currentPlayPosition = videoViewHolderBase.getAdapterPosition();
            // An item stopped by onScrolledCheck is replayed here, because stopPlayer reset
            // lastPlayPosition to -1.
            if (currentPlayPosition != lastPlayPosition) {
                playPosition(videoViewHolderBase);
                // Set after playPosition, since its stopPlayer call resets the field to -1.
                lastPlayPosition = currentPlayPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always stores the choice, but sets volume 1 or 0 only while a player exists with
     * playWhenReady true; otherwise play(true) or playPosition applies it later.
     */
    public void openVoice(boolean openOrClose) {
        openVoice = openOrClose;
        if (player != null && player.getPlayWhenReady()) {
            if (openVoice)
                player.setVolume(1f);
            else
                player.setVolume(0f);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Reports zeros when the player is null, and reschedules itself every 1000 ms until no item is
     * set.
     */
    private void updateProgress() {
        long position = player == null ? 0 : player.getCurrentPosition();
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
        long duration = player == null ? 0 : player.getDuration();
        if (lastPlayViewHolder != null) {
            lastPlayViewHolder.videoProgress(position, bufferedPosition, duration);
            handler.postDelayed(updateProgressAction, 1000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * removeCallbacks prevents two progress loops when READY is reported again; play(false) also
     * reports READY with playWhenReady false, which ends the loop. Every other state clears the
     * handler until the player is ready again.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            if (lastPlayViewHolder != null) {
                lastPlayViewHolder.prePlay(playWhenReady);
                handler.removeCallbacks(updateProgressAction);
                if (playWhenReady)
                    updateProgress();
            }
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
