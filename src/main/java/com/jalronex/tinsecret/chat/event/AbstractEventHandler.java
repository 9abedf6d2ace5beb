/*
 * Base for event handlers: holds the Android and React contexts that EventProcessor sets before
 * each dispatch, and declares the ReadableMap handler every subclass must implement.
 */
package com.jalronex.tinsecret.chat.event;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public abstract class AbstractEventHandler {
    public final static String TAG = "eventHandler";

    private Context context;
    private ReactApplicationContext reactContext;

    public abstract void handleEvent(ReadableMap data);

    /**
     * This Map overload does nothing unless a subclass overrides it.
     */
    public void handleEvent(Map<String, Object> data) {

    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public void setReactContext(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
