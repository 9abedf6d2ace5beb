// Stand-in for React Native's com.facebook.react.bridge.NativeModule (react-android is served, but
// needs native libraries a JVM cannot load): a native module JavaScript reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
