// Stand-in for React Native's com.facebook.react.bridge.ReactContext (react-android needs native
// libraries a JVM cannot load). No JavaScript runs here: a call on a JavaScript module
// (getJSModule) goes to the JSCallListener set with setJSCallListener(), which plays the
// JavaScript side; without one it is dropped. The context also holds the host activity's
// lifecycle state and the native modules of its packages.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.common.LifecycleState;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactContext";

    /** What plays the JavaScript side: gets each call made on a JavaScript module. */
    public interface JSCallListener {
        void onCall(String moduleName, String methodName, Object[] args);
    }

    private JSCallListener jsCallListener;
    private NativeModuleRegistry nativeModuleRegistry;
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;

    public ReactContext(Context base) {
        super(base);
    }

    public void setJSCallListener(JSCallListener listener) {
        this.jsCallListener = listener;
    }

    /** An object whose method calls go to the JavaScript module of that interface. */
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[]{jsInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return "toString".equals(method.getName()) ? jsInterface.getSimpleName() : null;
                        }
                        JSCallListener listener = jsCallListener;
                        if (listener == null) {
                            Log.w(TAG, "No JavaScript side for " + jsInterface.getSimpleName() + "." + method.getName());
                        } else {
                            listener.onCall(jsInterface.getSimpleName(), method.getName(),
                                    args == null ? new Object[0] : args);
                        }
                        return null;
                    }
                }));
    }

    public void initializeWithInstance(NativeModuleRegistry registry) {
        this.nativeModuleRegistry = registry;
    }

    /** The native modules of the context's packages (null before they are made). */
    public NativeModuleRegistry getNativeModuleRegistry() {
        return nativeModuleRegistry;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        return nativeModuleRegistry == null ? null : nativeModuleRegistry.getModule(moduleClass);
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void onHostResume(Activity activity) {
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }
}
