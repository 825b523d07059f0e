package me.welretor.util;

import android.os.Build;

import java.io.File;

/**
 * Checks on the device the app runs on.
 */
public final class DeviceStatus {

    /**
     * Only these fixed locations are checked.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * Rooted means a build signed with test keys or an su binary (or Superuser app) in one of the
     * usual places.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Test-keys marks a build that is not signed with release keys.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // A single existing path is enough.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
