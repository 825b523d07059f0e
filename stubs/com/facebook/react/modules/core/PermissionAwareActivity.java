// Stand-in for React Native 0.59.3's com.facebook.react.modules.core.PermissionAwareActivity (the real artifact is
// not served): what a host (ReactPluginFragment) offers native modules for checking and requesting permissions.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    int checkPermission(String permission, int pid, int uid);

    int checkSelfPermission(String permission);

    boolean shouldShowRequestPermissionRationale(String permission);

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
