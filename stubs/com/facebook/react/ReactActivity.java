// Stand-in for React Native's com.facebook.react.ReactActivity (react-android needs native
// libraries a JVM cannot load): an activity hosting the application's React context. It makes the
// context through the Application's ReactNativeHost and passes its lifecycle on. The component
// named by getMainComponentName() is drawn by JavaScript, which does not run here: the activity
// shows an empty view.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class ReactActivity extends Activity {
    private final String mainComponentName;

    protected ReactActivity() {
        // Asked once, when the activity is made, as the real activity's delegate does.
        mainComponentName = getMainComponentName();
    }

    /** The name of the JavaScript component this activity shows. */
    protected abstract String getMainComponentName();

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactInstanceManager().createReactContextInBackground();
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }
}
