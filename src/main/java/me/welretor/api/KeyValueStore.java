/*
 * Declares storage of long values by key, with listeners registered per key.
 */
package me.welretor.api;

public interface KeyValueStore {

    interface Listener {
        void onComplete();
    }

    long getLong(String key);

    void putLong(String key, long value);

    boolean addListener(String key, Listener listener);
}
