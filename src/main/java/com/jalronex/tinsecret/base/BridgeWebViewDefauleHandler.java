/*
 * Bridge handler that answers every call with the fixed reply "default nothing" and ignores the
 * data sent.
 */
package com.jalronex.tinsecret.base;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class BridgeWebViewDefauleHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("default nothing");
    }
}
