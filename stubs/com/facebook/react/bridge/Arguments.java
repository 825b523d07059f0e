// Stand-in for React Native 0.59.3's com.facebook.react.bridge.Arguments (the real artifact is not served): makes
// the writable arrays DDReactBindingsModule fills.
package com.facebook.react.bridge;

public class Arguments {
    private Arguments() {
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
