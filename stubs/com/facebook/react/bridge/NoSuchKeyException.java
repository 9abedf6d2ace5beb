// Stand-in for React Native's com.facebook.react.bridge.NoSuchKeyException (react-android needs
// native libraries a JVM cannot load): a map read under a key it does not hold.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String name) {
        super(name);
    }
}
