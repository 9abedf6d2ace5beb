// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView (not served by any registry
// here): a WebView whose page and native code call each other's handlers by name, with answers
// sent back through callbacks. The script put into the page offers window.WebViewJavascriptBridge
// (init, registerHandler, callHandler, send). The page queues its messages and signals with a
// yy:// navigation; the native side then fetches the queue. Native messages reach the page through
// evaluateJavascript. Messages are JSON: {handlerName, data, callbackId} or {responseId,
// responseData}.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    static final String SCHEME = "yy://";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var queue=[],handlers={},callbacks={},uid=0,frame=null,defaultHandler=null;"
            + "function signal(){if(!frame){frame=document.createElement('iframe');frame.style.display='none';"
            + "document.documentElement.appendChild(frame);}frame.src='" + SCHEME + "__QUEUE_MESSAGE__/';}"
            + "function post(message,callback){if(callback){var id='cb_'+(uid++)+'_'+new Date().getTime();"
            + "callbacks[id]=callback;message.callbackId=id;}queue.push(message);signal();}"
            + "var bridge={"
            + "init:function(handler){defaultHandler=handler;},"
            + "registerHandler:function(name,handler){handlers[name]=handler;},"
            + "callHandler:function(name,data,callback){post({handlerName:name,data:data},callback);},"
            + "send:function(data,callback){post({data:data},callback);},"
            + "_fetchQueue:function(){var text=JSON.stringify(queue);queue=[];return text;},"
            + "_handleMessageFromNative:function(message){"
            + "if(message.responseId){var callback=callbacks[message.responseId];"
            + "if(callback){delete callbacks[message.responseId];callback(message.responseData);}return;}"
            + "var reply=function(data){if(message.callbackId){queue.push({responseId:message.callbackId,responseData:data});signal();}};"
            + "var handler=message.handlerName?handlers[message.handlerName]:defaultHandler;"
            + "if(handler){handler(message.data,reply);}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var event=document.createEvent('Events');event.initEvent('WebViewJavascriptBridgeReady');"
            + "event.bridge=bridge;document.dispatchEvent(event);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();

    private BridgeHandler defaultHandler = new DefaultHandler();

    /** Messages sent before the page has the bridge script; null once they have been handed over. */
    private List<JSONObject> startupMessages = new ArrayList<>();

    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Handles page messages that name no handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** The page reaches this handler with WebViewJavascriptBridge.callHandler(name, data, callback). */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page handler registered under this name; callback receives its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        sendMessage(handlerName, data, callBack);
    }

    /** Sends data to the page's default handler (the one given to WebViewJavascriptBridge.init). */
    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        sendMessage(null, data, responseCallback);
    }

    private void sendMessage(final String handlerName, final String data, final CallBackFunction responseCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject();
                    if (handlerName != null) {
                        message.put("handlerName", handlerName);
                    }
                    if (data != null) {
                        message.put("data", data);
                    }
                    if (responseCallback != null) {
                        String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                        responseCallbacks.put(callbackId, responseCallback);
                        message.put("callbackId", callbackId);
                    }
                    queueMessage(message);
                } catch (JSONException e) {
                    Log.e(TAG, "sendMessage: ", e);
                }
            }
        });
    }

    /** Runs on the main thread. */
    private void queueMessage(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchToPage(message);
        }
    }

    private void dispatchToPage(JSONObject message) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message.toString() + ");", null);
    }

    /** Called by BridgeWebViewClient when a page starts loading: messages wait until it has the script. */
    void onBridgePageStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /** Called by BridgeWebViewClient when a page has loaded: adds the script, then hands over waiting messages. */
    void onBridgePageFinished() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
        List<JSONObject> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (JSONObject message : waiting) {
                dispatchToPage(message);
            }
        }
    }

    /** Called by BridgeWebViewClient on the page's yy:// signal: fetches and handles its queued messages. */
    void flushMessageQueue() {
        evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handlePageMessages(value);
            }
        });
    }

    private void handlePageMessages(String value) {
        if (value == null) {
            return;
        }
        try {
            // evaluateJavascript gives the JSON form of the returned text, so it is read twice.
            Object text = new JSONTokener(value).nextValue();
            if (!(text instanceof String)) {
                return;
            }
            JSONArray messages = new JSONArray((String) text);
            for (int i = 0; i < messages.length(); i++) {
                handlePageMessage(messages.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "handlePageMessages: " + value, e);
        }
    }

    private void handlePageMessage(JSONObject message) {
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction function = responseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(stringValue(message, "responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("responseId", callbackId);
                    if (data != null) {
                        response.put("responseData", data);
                    }
                    queueMessage(response);
                } catch (JSONException e) {
                    Log.e(TAG, "onCallBack: ", e);
                }
            }
        };
        String handlerName = message.optString("handlerName", null);
        BridgeHandler handler = handlerName != null ? messageHandlers.get(handlerName) : defaultHandler;
        if (handler != null) {
            handler.handler(stringValue(message, "data"), responseFunction);
        }
    }

    /** Text of the value; objects and arrays the page sent come as their JSON text. */
    private static String stringValue(JSONObject message, String name) {
        Object value = message.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
