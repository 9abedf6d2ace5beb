// Stand-in for React Native's com.facebook.react.ReactApplication (react-android needs native
// libraries a JVM cannot load): an Application that holds a React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
