// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (react-android needs native
// libraries a JVM cannot load): an interface whose calls go to the JavaScript side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
