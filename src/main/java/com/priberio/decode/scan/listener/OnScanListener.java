package com.priberio.decode.scan.listener;

import com.priberio.decode.scan.result.ScanResult;

/**
 * 扫码结果回调，在主线程中执行
 */
public interface OnScanListener {

    /**
     * 防伪码识别成功，result 为结果页地址
     */
    void onScanPriberio(ScanResult result);

    /**
     * 二维码识别成功，result 为二维码内容
     */
    void onScanQr(ScanResult result);

    /**
     * 识别失败或其他状态，state 为状态码
     */
    void onError(ScanResult result);
}
