package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

/**
 * Base of the per-event handlers HandlerBuilder creates by name. EventProcessor hands each one
 * its context before running it.
 */
public abstract class AbstractEventHandler {
    public final static String TAG = "eventHandler";

    private Context context;

    public abstract void handleEvent(JSONObject jsonParam);

    /**
     * Handlers that answer the caller override this; the others run handleEvent and report 1.
     */
    public void handleEvent(JSONObject jsonParam, EventProcessor.ResultHandler resultHandler) {
        handleEvent(jsonParam);
        if (resultHandler != null) {
            resultHandler.handler(1);
        }
    }

    /**
     * The processor's context, or the application context when none was handed on.
     */
    public Context getContext() {
        return context != null ? context : UIUtils.getContext();
    }

    /**
     * The React Native context RnTest hands to the processor; handlers that answer JS emit
     * through it.
     */
    public ReactApplicationContext getReactContext() {
        return (ReactApplicationContext) getContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
