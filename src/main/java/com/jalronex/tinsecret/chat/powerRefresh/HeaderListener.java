/*
 * Declares six callbacks for the stages of a pull-down refresh, each given two heights, plus
 * getRefreshHeight so the implementer reports its own refresh height; only onRefreshComplete also
 * carries a success flag.
 */
package com.jalronex.tinsecret.chat.powerRefresh;

public interface HeaderListener {
    /**
     * 刷新完全可用高度时调用（松开刷新）
     */
    void onRefreshReady(int thisH,int contentH);

    /**
     * 刷新时调用
     */
    void onRefreshing(int thisH,int contentH);

    /**
     * 刷新前调用
     */
    void onRefreshBefore(int thisH,int contentH);

    /**
     * 刷新后调用
     */
    void onRefreshAfter(int thisH,int contentH);

    /**
     * 刷新完成时调用
     */
    void onRefreshComplete(int thisH,int contentH, boolean isSuccess);

    /**
     * 刷新取消时调用
     */
    void onRefreshCancel(int thisH,int contentH);

    /**
     * 获取刷新高度
     */
    int getRefreshHeight();
}
