// Stand-in for React Native's com.facebook.react.bridge.WritableArray (react-android needs native
// libraries a JVM cannot load): an array built to send to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(String value);

    void pushArray(ReadableArray array);

    void pushMap(ReadableMap map);
}
