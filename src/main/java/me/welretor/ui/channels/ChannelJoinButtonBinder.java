/*
 * Writes a ChannelCacheManager straight into a ChannelJoinButton's cacheManager field, with no
 * checks.
 */
package me.welretor.ui.channels;

import me.welretor.cache.channel.ChannelCacheManager;

public final class ChannelJoinButtonBinder {

    public static void bindRoom(ChannelJoinButton channelJoinButton, ChannelCacheManager channelCacheManager) {
        channelJoinButton.cacheManager = channelCacheManager;
    }
}
