// Stand-in for React Native 0.59.3's com.facebook.react.bridge.WritableArray (the real artifact is not served): a
// ReadableArray that Java fills (ReactUtils, DDReactBindingsModule) before handing it to JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(WritableArray array);

    void pushMap(WritableMap map);
}
