/*
 * Decides from the stored app version whether an upgrade step is due, and runs it.
 * AppConstants.timeoutMillis serves as the current version, and the single value in blockedVersion
 * is skipped. isUpgradeRequired only answers the question. runUpgrade may reset the application
 * state and re-initialize it, then records the current value.
 */
package me.welretor.util;

import android.annotation.SuppressLint;
import android.content.Context;

import me.welretor.AppConstants;
import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;

public final class AppUpgradeHelper {


    /**
     * A stored version equal to this value never counts as outdated, in either check below.
     */
    private static int blockedVersion = 80210;

    public static boolean isUpgradeRequired(Context context) {
        long savedVersion = AppPreferences.getAppVersion(context);
        return savedVersion > 0
                && savedVersion != blockedVersion
                && savedVersion < AppConstants.timeoutMillis;
    }

    @SuppressLint("ApplySharedPref")
    public static void runUpgrade(Context context) {
        long savedVersion = AppPreferences.getAppVersion(context);
        // A stored value of zero or less returns at once, so no reset happens and no version is
        // written.
        if (savedVersion <= 0) {
            return;
        }
        if (needsMigration(context, savedVersion)) {
            // Read before resetState runs, so the choice to re-initialize rests on the value
            // stored beforehand.
            boolean useDecryptedKey = AppPreferences.isGotoDecryption(context);
            WelreTorApplication.getInstance().resetState();
            if (useDecryptedKey) {
                WelreTorApplication.getInstance().initialize();
            }
        }
        // The version upgraded to is stored, so the upgrade (which deletes the notes database) runs once.
        AppPreferences.setAppVersion(context, AppConstants.timeoutMillis);
    }

    /**
     * True for a saved version below timeoutMillis other than blockedVersion, which is the same
     * test as isUpgradeRequired. Otherwise, with strict mode on, true only while no
     * session-timeout PIN key is stored. Example: a saved version equal to timeoutMillis, with
     * strict mode on and a null key, gives true.
     */
    private static boolean needsMigration(Context context, long savedVersion) {
        if (savedVersion < AppConstants.timeoutMillis && savedVersion != blockedVersion) {
            return true;
        }
        return AppConstants.strictModeEnabled
                && AppPreferences.getSessionTimeoutPinKey(context) == null;
    }

}
