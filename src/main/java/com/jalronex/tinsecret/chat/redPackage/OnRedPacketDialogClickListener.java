/*
 * Declares two no-argument dialog callbacks, close and open; RedPacketUtil supplies both.
 */
package com.jalronex.tinsecret.chat.redPackage;

public interface OnRedPacketDialogClickListener {

    /**
     * 关闭红包弹窗
     */
    void onCloseClick();

    /**
     * 打开红包
     */

    void onOpenClick();
}
