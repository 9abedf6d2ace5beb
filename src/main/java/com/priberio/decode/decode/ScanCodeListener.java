package com.priberio.decode.decode;

/**
 * 扫码码值监听
 */
public interface ScanCodeListener {
    /**
     * @param codeType 码类型
     * @param itemType 条目类型
     * @param msg      码值
     */
    void onScanCode(int codeType, int itemType, String msg);
}
