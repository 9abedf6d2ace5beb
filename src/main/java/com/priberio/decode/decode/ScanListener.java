package com.priberio.decode.decode;

/**
 * 扫码结果监听
 */
public interface ScanListener {
    /**
     * @param state 状态码
     * @param msg   结果内容
     */
    void onScan(int state, String msg);
}
