/*
 * Represents a network enabled or disabled state. postNetworkState wraps the flag in a new
 * instance and posts it to the default EventBus.
 */
package me.welretor.events;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateEvent {

    public final boolean enabled;

    public NetworkStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public static void postNetworkState(boolean enabled) {
        EventBus.getDefault().post(new NetworkStateEvent(enabled));
    }
}
