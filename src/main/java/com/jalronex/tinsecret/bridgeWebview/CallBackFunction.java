package com.jalronex.tinsecret.bridgeWebview;

/**
 * Answer to the page for one JS bridge call.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
