// Stand-in for React Native's com.facebook.react.ReactInstanceManager (react-android needs native
// libraries a JVM cannot load). The real one starts the JavaScript engine in the background and
// then makes the React context; no JavaScript engine runs here, so createReactContextInBackground()
// makes the context at once, on the calling thread: a ReactApplicationContext holding the native
// modules and view managers of the host's packages. The host activity's lifecycle is passed on to
// the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private final List<ViewManager> viewManagers = new ArrayList<>();

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    public synchronized void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.initializeWithInstance(new NativeModuleRegistry(modules));
        currentReactContext = context;
    }

    /** The React context, or null before createReactContextInBackground(). */
    public synchronized ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>(packages);
    }

    public synchronized List<ViewManager> getViewManagers() {
        return new ArrayList<>(viewManagers);
    }

    public void onHostResume(Activity activity) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onHostDestroy();
        }
    }
}
