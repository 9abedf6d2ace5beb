// Stand-in for React Native's com.facebook.react.common.LifecycleState (react-android needs native
// libraries a JVM cannot load): where the host activity of a React context stands.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
