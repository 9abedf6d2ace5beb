/*
 * Lets screens register and call JS bridge handlers with this package's BridgeHandler and
 * CallBackFunction types. Each one is wrapped in the lzyzsd equivalent, which forwards the data
 * and the answer unchanged in both directions.
 */
package com.jalronex.tinsecret.bridgeWebview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own name for the JsBridge web view: the lzyzsd BridgeWebView, taking the handler
 * and callback types of this package.
 */
public class BridgeWebView extends com.github.lzyzsd.jsbridge.BridgeWebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The library calls the outer wrapper, and the app handler answers through an inner callback
     * that passes its string straight to the library callback.
     */
    public void registerHandler(String handlerName, final BridgeHandler handler) {
        super.registerHandler(handlerName, new com.github.lzyzsd.jsbridge.BridgeHandler() {
            @Override
            public void handler(String data, final com.github.lzyzsd.jsbridge.CallBackFunction function) {
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        function.onCallBack(answer);
                    }
                });
            }
        });
    }

    public void callHandler(String handlerName, String data, final CallBackFunction callBack) {
        // A null callback stays null instead of being wrapped, since a wrapper around null would
        // throw as soon as the page answered.
        super.callHandler(handlerName, data, callBack == null ? null : new com.github.lzyzsd.jsbridge.CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                callBack.onCallBack(answer);
            }
        });
    }
}
