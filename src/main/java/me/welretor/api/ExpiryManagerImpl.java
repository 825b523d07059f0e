/*
 * Keeps per-key countdowns on a four-thread scheduler. putLong starts or restarts a countdown in
 * seconds, getLong reports the time left, and addListener registers callbacks that run when it
 * ends. futures and listeners share keys: putLong creates both entries and expire removes both, so
 * a key without a countdown has neither.
 */
package me.welretor.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ExpiryManagerImpl implements KeyValueStore{

    private static KeyValueStore instance;
    private Map<String, List<Listener>> listeners = new ConcurrentHashMap<>(64, 0.9f, 8);
    private Map<String, ScheduledFuture> futures = new ConcurrentHashMap<>(64, 0.9f, 8);

    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    public static KeyValueStore getInstance() {
        if (instance == null) {
            instance = new ExpiryManagerImpl();
        }

        return instance;
    }

    @Override
    public synchronized void putLong(String key, long seconds) {
        // Restarting cancels the pending timer and replaces the listener list, so listeners added
        // before the restart are never called.
        if (futures.containsKey(key)) {
            futures.get(key).cancel(true);
        }

        futures.remove(key);
        listeners.remove(key);
        listeners.put(key, new ArrayList<Listener>());

        ScheduledFuture future = scheduleExpiry(key, seconds);
        futures.put(key, future);
    }

    /**
     * Returns milliseconds although putLong takes seconds. putLong(k, 30) followed by getLong(k)
     * gives about 30000, and a key never set or already expired gives 0.
     */
    @Override
    public long getLong(String key) {
        if (futures.containsKey(key)) {
            return futures.get(key).getDelay(TimeUnit.MILLISECONDS);
        }

        return 0L;
    }

    /**
     * Returns true without storing the listener when the key has no active countdown. Returns
     * false when the listener was added, or when it was null.
     */
    @Override
    public synchronized boolean addListener(String key, Listener listener) {
        if (!listeners.containsKey(key)) {
            return true;
        }

        if (listener != null) {
            listeners.get(key).add(listener);
        }

        return false;
    }

    synchronized private void expire(String key) {
        // A timer cancelled by putLong after it started running is interrupted; it must not touch the new countdown.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        for (Listener listener : listeners.get(key)) {
            listener.onComplete();
        }

        futures.remove(key);
        listeners.remove(key);
    }

    private ScheduledFuture scheduleExpiry(final String key, long delay) {

        return executor.schedule(new Runnable() {
            @Override
            public void run() {
                expire(key);
            }
        }, delay, TimeUnit.SECONDS);
    }
}
