// Stand-in for React Native 0.59.3's com.facebook.react.uimanager.ViewManager (the real artifact is not served and
// needs a JS engine's native code): a native view type offered to JS by a ReactPackage, known by its name. The
// app's packages offer none (SdkReactPackage returns an empty list).
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
