/*
 * Declares the scan callback, which takes a code type and content, along with int result and error
 * codes. Interface fields are implicitly public static final, so these codes are constants.
 */
package com.priberio.sdk.callback;

public interface ScanListener {
    /***
     * 此接口必须手动注反注册
     * @param codeType
     * @param content
     */
    void onScan(int codeType, String content);

    static int FAIL = -1;
    static int QCCODE_SUCCESS = 0;
    static int QRCODE_SUCCESS = 1;
    static int SCAN_MODE_ERROR = 10001;
    static int NO_NETWORK_EXCEPTION = 10002;
    static int PRIBERIO_KEY_ERROR = 10003;
    static int LOCATION_ERROR = 10004;
    static int SCAN_MODE_EXCEPTION = 10005;
    static int SCAN_RESULT_EXCEPTION = 10006;
    static int SCAN_RESULT_CODECOPY = 10007;
}
