/*
 * A ResultReceiver that forwards each result code and bundle to a replaceable callback, and drops
 * results while no callback is set.
 */
package me.welretor.cache.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class CacheResultReceiver extends ResultReceiver {
    /**
     * Lets the holder detach, so any later results are dropped.
     */
    public void clearCallback() {
        this.callback = null;
    }

    public interface ResultCallback {
        void onReceiveResult(int resultCode, Bundle bundle);
    }

    private ResultCallback callback;

    /**
     * With a non-null handler, results are delivered on that handler's thread.
     */
    public CacheResultReceiver(Handler handler) {
        super(handler);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    protected void onReceiveResult(int resultCode, Bundle bundle) {
        if (this.callback != null) {
            this.callback.onReceiveResult(resultCode, bundle);
        }
    }
}
