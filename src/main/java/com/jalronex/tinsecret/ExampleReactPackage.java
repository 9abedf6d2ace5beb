/*
 * Registers this app's native code with React Native: createNativeModules returns new RnTest and
 * NativeEventModule instances, each given the React application context, and createViewManagers
 * returns a single new TestViewManager. Each call builds fresh lists and instances.
 */
package com.jalronex.tinsecret;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.jalronex.tinsecret.chat.TestViewManager;

import java.util.ArrayList;
import java.util.List;

public class ExampleReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(
      ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new RnTest(reactContext));
    modules.add(new NativeEventModule(reactContext));

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    TestViewManager testViewManager = new TestViewManager();
    List<ViewManager> list = new ArrayList<>();
    list.add(testViewManager);
    return list;
  }
}
