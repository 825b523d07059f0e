// Stand-in for React Native 0.59.3's com.facebook.react.modules.core.PermissionListener (the real artifact is not
// served): gets the result of a permission request made through a PermissionAwareActivity; returns true when it
// has handled the result (ReactPluginFragment then drops it).
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
