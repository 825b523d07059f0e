/*
 * Content observer that asks a CacheStore to refresh whenever observed content changes; its
 * Handler binds callbacks to the constructing thread's looper.
 */
package me.welretor.cache;

import android.database.ContentObserver;
import android.os.Handler;

public class CacheChangeObserver extends ContentObserver {
    private CacheStore cacheStore;

    public CacheChangeObserver(CacheStore cacheStore) {
        super(new Handler());
        this.cacheStore = cacheStore;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.cacheStore.refresh();
    }
}
