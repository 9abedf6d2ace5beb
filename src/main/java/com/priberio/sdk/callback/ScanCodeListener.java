package com.priberio.sdk.callback;

public interface ScanCodeListener {
    /***
     * 此接口必须手动注反注册
     * @param errorCode
     * @param codeType
     * @param content
     */
    void onSuccess(int errorCode, int codeType, String content);
}
