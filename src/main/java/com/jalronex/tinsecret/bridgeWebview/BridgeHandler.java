package com.jalronex.tinsecret.bridgeWebview;

/**
 * A handler the page calls by name through the JS bridge.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
