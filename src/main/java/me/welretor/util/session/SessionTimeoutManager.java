package me.welretor.util.session;

import android.os.Handler;
import android.os.Looper;

import me.welretor.AppPreferences;
import me.welretor.activity.SessionTimeoutActivity;

/**
 * Times out the session after the configured time without user interaction and then lets the
 * activity handle the timeout. The time of the last interaction is kept in AppPreferences, so it
 * carries over between activities.
 */
public class SessionTimeoutManager implements SessionListener {

    private final SessionTimeoutActivity activity;
    /**
     * The main looper, so checkTimeout and handleSessionTimeout run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            checkTimeout();
        }
    };
    private boolean running;

    public SessionTimeoutManager(SessionTimeoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause() {
        // Recorded even while stopped, so the next onStop counts from this interaction.
        AppPreferences.updateLastUserInteractionTime(activity);
        if (running) {
            schedule();
        }
    }

    @Override
    public void onResume() {
        running = false;
        handler.removeCallbacks(timeoutCheck);
    }

    @Override
    public void onStop() {
        running = true;
        // With no interaction recorded yet, the session starts counting now.
        if (AppPreferences.getLastUserInteractionTime(activity) == -1L) {
            AppPreferences.updateLastUserInteractionTime(activity);
        }
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(timeoutCheck);
        // Never negative, so an elapsed timeout is checked at once. E.g. a 300000 ms timeout with
        // the last interaction 120000 ms ago is checked in 180000 ms.
        handler.postDelayed(timeoutCheck, Math.max(0L, getRemainingMillis()));
    }

    private long getRemainingMillis() {
        long lastInteraction = AppPreferences.getLastUserInteractionTime(activity);
        long elapsed = System.currentTimeMillis() - lastInteraction;
        return AppPreferences.getSessionTimeoutExpirationMillis(activity) - elapsed;
    }

    private void checkTimeout() {
        if (!running) {
            return;
        }
        // Another activity may have recorded an interaction since this was posted, so the time is
        // read again first.
        if (getRemainingMillis() > 0) {
            schedule();
        } else {
            // Stopped before the callback, so one timeout is handled once; onStop starts counting
            // again.
            running = false;
            activity.handleSessionTimeout();
        }
    }
}
