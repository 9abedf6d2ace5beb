/*
 * Single-method callback that receives only a message string, with no state code.
 */
package com.priberio.decode.decode;

/**
 * 扫码结果二次确认监听
 */
public interface ScanCheckListener {
    void onScanCheck(String msg);
}
