// Stand-in for React Native 0.59.3's com.facebook.react.bridge.ReadableMap (the real artifact is not served): a
// string-keyed map passed between JS and Java; ReactBridgeModule reads it whole with toHashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    /** A copy with nested maps as HashMaps and nested arrays as ArrayLists. */
    HashMap<String, Object> toHashMap();
}
