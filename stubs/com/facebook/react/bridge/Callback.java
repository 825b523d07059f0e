// Stand-in for React Native 0.59.3's com.facebook.react.bridge.Callback (the real artifact is not served): a JS
// function handed to a @ReactMethod, invoked by DDReactBindingsModule with (error, result) arguments.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
