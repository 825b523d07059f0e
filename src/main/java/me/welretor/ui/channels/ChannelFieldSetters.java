/*
 * Injects dependencies by plain field writes: the two setChannelModel overloads store a
 * WebSocketManager in a fragment, and setCacheEntry stores a ChannelCacheManager as a
 * ChannelFragment's channelCache. Call these before the fragments read those fields.
 */
package me.welretor.ui.channels;

import me.welretor.api.realtime.WebSocketManager;
import me.welretor.cache.channel.ChannelCacheManager;

public final class ChannelFieldSetters {

    public static void setChannelModel(ChannelFragment fragment, WebSocketManager webSocketManager) {
        fragment.webSocketManager = webSocketManager;
    }

    public static void setChannelModel(BaseMessagesFragment fragment, WebSocketManager webSocketManager) {
        fragment.webSocketManager = webSocketManager;
    }

    public static void setCacheEntry(ChannelFragment fragment, ChannelCacheManager channelCacheManager) {
        fragment.channelCache = channelCacheManager;
    }
}
