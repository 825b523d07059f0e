/*
 * Each call queries the system afresh and keeps no state. OfflineManager, OfflineModeManager and
 * OfflineUtils all rely on isOnline.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection, from the ConnectivityManager's active network.
 */
public final class OfflineNetworkUtils {

    private OfflineNetworkUtils() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is only connecting counts as offline, as do a missing service
        // and no active network.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
