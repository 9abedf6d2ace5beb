// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (react-android needs native
// libraries a JVM cannot load): an array JavaScript passed in.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    int getInt(int index);

    ReadableMap getMap(int index);

    /** The items, nested maps and arrays as HashMap and ArrayList. */
    ArrayList<Object> toArrayList();
}
