/*
 * Connects a CacheResultReceiver to a ResultListener. The holder registers itself as the
 * receiver's callback and maps result code 1 to onLoading, 3 to onSuccess and 2 to onError. Any
 * other code is dropped, and so is any result that arrives before setListener is called.
 */
package me.welretor.ui.channels;

import android.os.Bundle;
import android.os.Handler;

import me.welretor.cache.task.CacheResultReceiver;

/**
 * A helper class that wraps the ResultReceiver and forwards its result codes to a listener.
 */
public class ChannelResultReceiverHolder implements CacheResultReceiver.ResultCallback {
    private CacheResultReceiver receiver;
    private ResultListener listener;

    public ChannelResultReceiverHolder() {
        // A Handler built with no arguments binds to the Looper of the thread that creates it, so
        // the holder must be created on a thread that has one.
        this.receiver = new CacheResultReceiver(new Handler());
        receiver.setCallback(this);
    }

    public CacheResultReceiver getReceiver() {
        return receiver;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle b) {
        switch (resultCode) {
            case 1:
                if (listener != null) {
                    listener.onLoading();
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onSuccess(b);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onError(b);
                }
                break;
        }
    }

    public interface ResultListener {
        void onLoading();
        void onSuccess(Bundle b);
        void onError(Bundle b);
    }
}
