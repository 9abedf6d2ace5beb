package com.jalronex.tinsecret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** The page's side of a JsBridge web view: its yy:// signal and its queued messages. */
public final class BridgePage {

    private BridgePage() {
    }

    /** The page calls a native handler. */
    public static void send(BridgeWebView page, String handler, String data, String callbackId) throws Exception {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://__QUEUE_MESSAGE__/");
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(new JSONArray().put(message).toString()));
        ShadowLooper.idleMainLooper();
    }

    /** The page calls a native handler; returns the answer the bridge sends back to the page. */
    public static String call(BridgeWebView page, String handler, String data, String callbackId) throws Exception {
        send(page, handler, data, callbackId);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        JSONObject answer = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals(callbackId, answer.getString("responseId"));
        return answer.optString("responseData", null);
    }
}
