/*
 * Callback that a cache store's listeners receive after each cache load finishes.
 */
package me.welretor.cache;

public interface CacheListener {
    void onCacheLoaded();
}
