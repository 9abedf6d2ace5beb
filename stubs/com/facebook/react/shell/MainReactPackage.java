// Stand-in for React Native's com.facebook.react.shell.MainReactPackage (react-android needs native
// libraries a JVM cannot load). The real package adds the core modules and views the JavaScript
// runtime needs (networking, storage, images ...); no JavaScript runtime runs here, so it adds
// none.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class MainReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
