// Stand-in for React Native 0.59.3's com.facebook.react.bridge.ReactApplicationContext (the real artifact is not
// served): the ReactContext over the application context that ReactInstanceManager hands to the packages
// (SdkReactPackage keeps it; DDReactBindingsModule reads its files dir).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
