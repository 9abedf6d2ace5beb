// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler (not served by any registry
// here): a native handler the page calls by name through BridgeWebView.registerHandler.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * @param data     the data the page sent
     * @param function answers the page's callback (does nothing when the page gave none)
     */
    void handler(String data, CallBackFunction function);
}
