// Stand-in for React Native 0.59.3's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler (the real
// artifact is not served): the activity's own back handling, run when React does not consume a back press
// (implemented by TabFragmentActivity's base and LandingPagesActivity).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
