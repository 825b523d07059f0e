/*
 * Kinds that tag the CacheRecordHolder event each channel cache posts after it reloads.
 */
package me.welretor.cache.channel;

public interface CacheType {

    enum CacheKind {

        CHANNEL_BLOCK_CACHE_MANAGER,
        CHANNEL_ROOM_CACHE_MANAGER;

    }
}
