/*
 * Declares two no-argument callbacks, one for pull-down refresh and one for pull-up load-more.
 */
package com.jalronex.tinsecret.chat.powerRefresh;

public interface OnRefreshListener {
    /**
     * 下拉刷新监听
     */
    void onRefresh();

    /**
     * 上拉加载监听
     */
    void onLoadMore();
}
