/*
 * React package that registers one DDReactBindingsModule, bound to the given host and action-bar
 * callbacks, and no view managers. It keeps the React context it receives so callers can get it
 * through getReactContext.
 */
package me.welretor.reactsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkReactPackage implements ReactPackage {
    private ReactPluginHost reactSdk;
    private ActionBarCallbacks actionBarCallbacks;
    private ReactContext reactContext;

    public SdkReactPackage(ReactPluginHost reactSdk, ActionBarCallbacks actionBarCallbacks) {
        this.reactSdk = reactSdk;
        this.actionBarCallbacks = actionBarCallbacks;
    }

    /**
     * Null until React has called createNativeModules; after that, the context from the most
     * recent call.
     */
    public ReactContext getReactContext() {
        return reactContext;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Overwritten on every call, so it tracks the latest context React handed over.
        this.reactContext = reactContext;
        modules.add(new DDReactBindingsModule(reactContext, reactSdk, actionBarCallbacks));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
