package com.jalronex.tinsecret.base.view;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The app's web view client: the JsBridge client, which screens extend to follow page loads and
 * errors.
 */
public class CustomerBridgeWebViewClient extends BridgeWebViewClient {

    public CustomerBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}
