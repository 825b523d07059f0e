/*
 * Callback that the content observer calls so a cache reloads from its table.
 */
package me.welretor.cache.channel;

public interface CacheListener {
    void refresh();

}
