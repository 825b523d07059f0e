/*
 * Tracks app sessions. It sends a session start metric when the app comes to the foreground, and a
 * session end metric carrying the start time when the app goes to the background. One process-wide
 * instance keeps the started and background flags, so repeated or out-of-order calls are logged
 * and skipped. The nested storage keeps a session id and a running event counter in shared
 * preferences. It is cleared at each start; getSession then creates a new id on first use and
 * increments the counter on every later call.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

import me.welretor.AppPreferences;
import me.welretor.image.ImageUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import me.welretor.util.prefs.DdSharedPreferences;

public class SessionTracker {

    private static final String logTag = ClassNames.getClassName(SessionTracker.class);
    private final Context appContext;
    private final SessionStorage storage;

    private boolean sessionStarted;
    /**
     * Starts true so that the first onForeground call opens a session.
     */
    private boolean inBackground = true;
    private static SessionTracker instance;
    /**
     * Overwritten in onForeground. Until then it holds the time this object was constructed.
     */
    private long sessionStartTime = System.currentTimeMillis();

    private SessionTracker(Context context) {
        // The application context is kept so the static instance does not hold on to an activity.
        appContext = context.getApplicationContext();
        storage = new SessionStorage(context);
    }

    /**
     * Created on first call. Later calls ignore their context argument and return the first
     * instance.
     */
    public static SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    /**
     * Does nothing while already in the foreground, so repeated calls keep a single session open.
     */
    public void onForeground() {
        if (inBackground) {
            // The start metric is sent before sessionStartTime is reset. The time later reported
            // in the end metric is taken just after the start was sent.
            startSession();
            Logger.info(logTag, "App in foreground.Start session called");
            sessionStartTime = System.currentTimeMillis();
            inBackground = false;
            //Only reset services when a user id is present
            if (AppPreferences.hasUserId(appContext)) {
                ImageUtils.resetServices();
            }
        }
    }

    /**
     * Has no background guard of its own. A second call in a row sends nothing, because endSession
     * sees sessionStarted is false and only logs a warning.
     */
    public void onBackground() {
        endSession(true);
        Logger.info(logTag, "App in background. End session called ");
        inBackground = true;
    }

    /**
     * forceSync true uses trackForceSync with the app context, and false uses plain track.
     * onBackground always passes true.
     */
    public void endSession(boolean forceSync) {
        if (sessionStarted) {
            Metric metric = MetricBuilder.create().withMetricType("session")
                    .withIdentifier("end")
                    .withProperty("Start", sessionStartTime)
                    .build();
            if (forceSync) {
                metric.trackForceSync(appContext);
            } else {
                metric.track();
            }
            // Cleared only after the end metric is dispatched, which lets the next startSession
            // send a new start.
            sessionStarted = false;
        } else {
            Logger.warn(logTag, "End session is called before start session. Not registering");
        }
    }

    public void startSession() {
        if (!sessionStarted) {
            // Clearing storage drops the old session id. The next getSession call therefore
            // creates a fresh id with event id 1.
            storage.clearPrefs();
            MetricBuilder.create().withIdentifier("start")
                    .withMetricType("session")
                    .send();
            sessionStarted = true;
        } else {
            Logger.warn(logTag, "Start session is called before end session. Not registering");
        }
    }

    /**
     * Each call advances the stored event counter, so call it once per event.
     */
    protected Session getSession() {
        return storage.loadSession();
    }

    protected static class Session implements Serializable {
        @SerializedName("SessionId")
        String sessionId;
        @SerializedName("EventId")
        int eventId;

        protected Session(String sessionId, int eventId) {
            this.sessionId = sessionId;
            this.eventId = eventId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Session{");
            sb.append("sessionId='").append(sessionId).append('\'');
            sb.append(", eventId=").append(eventId);
            sb.append('}');
            return sb.toString();
        }
    }

    private static class SessionStorage {
        private SharedPreferences prefs;

        protected SessionStorage(Context context) {
            // Storage is a named preferences file holding just the session id and the event
            // counter.
            prefs = DdSharedPreferences.getPrefs(context, "metric_storage");
        }

        /**
         * Clears every key, then writes a new random id and event id 1. The returned Session
         * matches what was written.
         */
        private synchronized Session createSession() {
            SharedPreferences.Editor editor = clearPrefs();
            String sessionId = UUID.randomUUID().toString();
            editor.putString("metric_session_id", sessionId);
            editor.putInt("metric_session_event_id", 1);
            editor.apply();
            return new Session(sessionId, 1);
        }

        /**
         * Applies a full clear and returns the same editor, which createSession reuses for its own
         * writes.
         */
        protected synchronized SharedPreferences.Editor clearPrefs() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
            return editor;
        }

        /**
         * Synchronized with the other storage methods on this instance, so two callers cannot read
         * the same counter and be handed the same event id.
         */
        protected synchronized Session loadSession() {
            SharedPreferences.Editor editor = prefs.edit();

            String sessionId = prefs.getString("metric_session_id", null);
            if (org.apache.commons.lang3.StringUtils.isBlank(sessionId)) {
                Logger.warn(logTag, "Session id is null for some reason. Start a new session");
                return createSession();
            } else {
                // For example, a stored 4 becomes event id 5, which is written back and returned.
                // A missing counter reads as 1 and yields 2.
                int eventId = prefs.getInt("metric_session_event_id", 1) + 1;
                editor.putInt("metric_session_event_id", eventId);
                editor.apply();
                return new Session(sessionId, eventId);
            }
        }
    }
}
