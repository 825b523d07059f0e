// Stand-in for React Native 0.59.3's com.facebook.react.bridge.ReadableArray (the real artifact is not served): an
// array passed between JS and Java; DDReactBindingsModule reads its strings by index.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    /** A copy with nested maps as HashMaps and nested arrays as ArrayLists. */
    ArrayList<Object> toArrayList();
}
