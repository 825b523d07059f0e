/*
 * Forwards every content change notification to a CacheListener's refresh, ignoring selfChange.
 */
package me.welretor.cache.channel;

import android.database.ContentObserver;
import android.os.Handler;

public class CacheChangeObserver extends ContentObserver {


    private CacheListener listener;

    public CacheChangeObserver(CacheListener listener) {
        // new Handler() binds to the constructing thread's Looper, so onChange runs on that
        // thread, and that thread must have a Looper.
        super(new Handler());
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.refresh();
    }

}
