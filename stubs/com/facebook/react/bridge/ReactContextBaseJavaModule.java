// Stand-in for React Native 0.59.3's com.facebook.react.bridge.ReactContextBaseJavaModule (the real artifact is not
// served): base of a native module that keeps its ReactApplicationContext; subclassed by DDReactBindingsModule.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    /** Constants the module exports to JS; none unless a subclass gives them. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
