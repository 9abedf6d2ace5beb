// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (react-android
// needs native libraries a JVM cannot load): the JavaScript module device events are emitted on.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
