// Stand-in for React Native's com.facebook.react.bridge.ReadableMapKeySetIterator (react-android
// needs native libraries a JVM cannot load).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
