package me.welretor.ui.channels;

import me.welretor.cache.channel.ChannelCacheManager;

final public class ChannelRoomListFragmentHelper {

    public static void injectCache(ChannelRoomListFragment instance, ChannelCacheManager cache) {
        instance.cache = cache;
    }
}
