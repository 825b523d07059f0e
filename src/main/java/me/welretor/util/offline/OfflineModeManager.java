package me.welretor.util.offline;

import android.content.Context;

/**
 * The app is in offline mode while the device has no network connection.
 */
public final class OfflineModeManager {

    private OfflineModeManager() {
    }

    /**
     * No separate mode switch: offline just means no connected network.
     */
    public static boolean isOffline(Context context) {
        return !OfflineNetworkUtils.isOnline(context);
    }
}
