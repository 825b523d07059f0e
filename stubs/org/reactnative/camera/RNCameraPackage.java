// Stand-in for react-native-camera's org.reactnative.camera.RNCameraPackage (a JavaScript package) (no Maven
// registry serves it for the app's React Native 0.59.3, and its native side needs a JS engine). A plain
// ReactPackage that ReactManager and ReactPluginFragment add to the ReactInstanceManager; with no JS running,
// nothing would call its modules or views, so it offers none.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNCameraPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty here; react-native-camera returns camera modules and views.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
