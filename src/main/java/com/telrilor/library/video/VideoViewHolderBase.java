/*
 * Contract that VideoCheckHelper uses to choose, bind and play a list item, supplying its views,
 * position and URL, and receiving preview, readiness and progress callbacks.
 */
package com.telrilor.library.video;

import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

public interface VideoViewHolderBase {
    boolean autoPlay();//是否自动播放
    void preview();//停止播放、回到预览状态时调用

    View getItemView();

    int getAdapterPosition();

    PlayerView getPlayerView();

    String  getVideoUrl();
    void videoProgress(long position, long bufferedPosition, long duration);
    void prePlay(boolean playWhenReady);//播放器就绪时回调，参数为是否开始播放
}
