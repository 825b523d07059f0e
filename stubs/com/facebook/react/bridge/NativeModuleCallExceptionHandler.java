// Stand-in for React Native 0.59.3's com.facebook.react.bridge.NativeModuleCallExceptionHandler (the real artifact
// is not served): receives exceptions thrown by native modules; ReactManager and ReactPluginFragment give one to
// the ReactInstanceManagerBuilder, and ReactContext.handleException passes exceptions to it.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
