/*
 * Plain message object whose two flags say whether the discovery view, the community view, or both
 * should refresh.
 */
package com.telrilor.library.commons.event;

/**
 * 控制刷新的时候的消息
 */
public class RefreshPost {
    public boolean isRefreshDiscovery;//发现刷新
    public boolean isRefreshCommunity;//社区刷新

    public RefreshPost(boolean isRefreshDiscovery, boolean isRefreshCommunity) {
        this.isRefreshDiscovery = isRefreshDiscovery;
        this.isRefreshCommunity = isRefreshCommunity;
    }
}
