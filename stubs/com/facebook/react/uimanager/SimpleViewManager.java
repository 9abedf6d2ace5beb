// Stand-in for React Native's com.facebook.react.uimanager.SimpleViewManager (react-android needs
// native libraries a JVM cannot load): a view manager whose views are laid out by the default
// shadow node (none is kept here: no JavaScript layout runs).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Void> {
}
