// Stand-in for React Native 0.59.3's com.facebook.react.bridge.NativeModule (the real artifact is not served and
// needs a JS engine's native code): a Java module a ReactPackage offers to JS, known by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
