/*
 * Declares six callbacks, each given an int vertical offset, for the stages of a pull-up load;
 * only onLoadComplete also carries a success flag.
 */
package com.jalronex.tinsecret.chat.powerRefresh;

public interface FooterListener {
    /**
     * 加载准备时调用（松开加载）
     */
    void onLoadReady(int dy);

    /**
     * 加载时调用
     */
    void onLoading(int dy);

    /**
     * 加载前调用
     */
    void onLoadBefore(int currentDy);

    /**
     * 加载后调用
     */
    void onLoadAfter(int currentDy);

    /**
     * 加载完成时调用
     */
    void onLoadComplete(int currentDy, boolean isSuccess);

    /**
     * 加载取消时调用
     */
    void onLoadCancel(int currentDy);

}
