package me.welretor.util.offline;

import android.content.Context;

/**
 * The application's view of the connection, read from the device each time it is asked.
 */
public class OfflineManager {

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    private final Context context;

    public OfflineManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Nothing is cached; each call asks again, so two calls may differ.
     */
    public ConnectionState getConnectionState() {
        return OfflineNetworkUtils.isOnline(context) ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }
}
