// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (react-android needs native
// libraries a JVM cannot load): makes the native views of one JavaScript component, by name.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {

    /** The component name JavaScript uses. */
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Makes a view for the component, as the UI manager does when JavaScript renders it. */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}
