// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.CallBackFunction (not served by any
// registry here): carries an answer across the bridge, page to native or native to page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
