// Stand-in for React Native 0.59.3's com.facebook.react.ReactPackage (the real artifact is not served and needs
// a JS engine's native code). A package hands its native modules and view managers to ReactInstanceManager when
// the React context is set up; written from the app's callers (SdkReactPackage and the community packages).
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
