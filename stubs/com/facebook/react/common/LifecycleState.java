// Stand-in for React Native 0.59.3's com.facebook.react.common.LifecycleState (the real artifact is not served):
// where the host activity stands, as ReactInstanceManager tracks it (before create, paused, resumed).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}
