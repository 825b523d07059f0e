// Stand-in for React Native 0.59.3's com.facebook.react.modules.core.DeviceEventManagerModule (the real artifact is
// not served and needs a JS engine's native code). Only its JS module interface RCTDeviceEventEmitter is used:
// ReactPluginFragment takes it from ReactContext.getJSModule and emits viewDidAppear / viewDidDisappear; the
// stand-in ReactContext records those calls, as no JS listens.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
