/*
 * Sets the package-private job manager field on a ChannelCacheManager from outside this package.
 */
package me.welretor.cache.channel;

import me.welretor.jobs.JobManagerSingleton;

public final class CacheInjector {

    public static void setBus(ChannelCacheManager channelCacheManager, JobManagerSingleton bus) {
        channelCacheManager.bus = bus;
    }
}
