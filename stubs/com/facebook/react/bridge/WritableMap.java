// Stand-in for React Native 0.59.3's com.facebook.react.bridge.WritableMap (the real artifact is not served): a
// ReadableMap that Java fills (ReactUtils, DDReactBindingsModule) before handing it to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putArray(String key, WritableArray value);

    void putMap(String key, WritableMap value);
}
