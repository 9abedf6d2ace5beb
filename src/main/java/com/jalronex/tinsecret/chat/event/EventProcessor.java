/*
 * Singleton dispatcher: for each event key it gets a handler from HandlerBuilder, gives it the
 * stored React and Android contexts, and calls it on the same thread. The contexts must be set
 * before dispatching, or handlers see null.
 */
package com.jalronex.tinsecret.chat.event;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public class EventProcessor  {

    private static EventProcessor ourInstance = new EventProcessor();
    private ReactApplicationContext reactContext;
    private Context context;

    public static EventProcessor getInstance() {
        return ourInstance;
    }

    private EventProcessor() {
    }

    public void handleEvent(String key, ReadableMap data) {
        AbstractEventHandler handler = HandlerBuilder.getInstance().build(key);
        // The contexts are set on every dispatch, so each handler sees the latest values held
        // here.
        handler.setReactContext(this.reactContext);
        handler.setContext(this.context);
        handler.handleEvent(data);

    }

    public void handleEvent(String key, Map<String, Object> data) {
        AbstractEventHandler handler = HandlerBuilder.getInstance().build(key);
        handler.setReactContext(this.reactContext);
        handler.setContext(this.context);
        handler.handleEvent(data);

    }

    public void setReactContext(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
