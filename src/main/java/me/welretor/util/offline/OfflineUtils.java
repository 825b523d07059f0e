package me.welretor.util.offline;

import android.content.Context;

/**
 * Connection checks for the chat screens.
 */
public final class OfflineUtils {

    private OfflineUtils() {
    }

    /**
     * True while the device has a network connection.
     */
    public static boolean getConnectionState(Context context) {
        // Same answer as OfflineNetworkUtils.isOnline; isOfflineMode gives the opposite from a
        // fresh read.
        return OfflineNetworkUtils.isOnline(context);
    }

    /**
     * True while the device has no network connection.
     */
    public static boolean isOfflineMode(Context context) {
        return OfflineModeManager.isOffline(context);
    }
}
