// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (react-android needs native
// libraries a JVM cannot load): a map JavaScript passed in. Reading a key it does not hold throws
// NoSuchKeyException.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** The entries, nested maps and arrays as HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
