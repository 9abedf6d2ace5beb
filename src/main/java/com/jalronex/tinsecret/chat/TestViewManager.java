package com.jalronex.tinsecret.chat;

import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * React Native view manager of the JavaScript component "TestView": a native text view.
 */
public class TestViewManager extends SimpleViewManager<TextView> {

    public static final String REACT_CLASS = "TestView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }
}
