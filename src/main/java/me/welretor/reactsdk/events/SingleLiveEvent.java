/*
 * A LiveData that hands each value set through setValue to an observer at most once, so a value
 * already consumed is not delivered again when an observer re-subscribes. setValue raises a shared
 * pending flag, and each wrapped observer clears it atomically before forwarding. With several
 * observers, only the first to run gets the value.
 */
package me.welretor.reactsdk.events;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent <T> extends MutableLiveData<T> {
    /**
     * Starts false, so an observer attached before any setValue is not handed the current value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        // This only logs a warning, and the observer is still registered.
        if (hasActiveObservers()) {
            Log.w(
                    "SingleLiveEvent",
                    "Multiple observers registered but only one will be notified of changes."
            );
        }
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                // Each value is handed to the observer at most once
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T valueItem) {
        // The flag must be raised before super.setValue, which dispatches straight away to the
        // active observers.
        pending.set(true);
        super.setValue(valueItem);
    }
}
