// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (react-android needs
// native libraries a JVM cannot load): the React context on the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
