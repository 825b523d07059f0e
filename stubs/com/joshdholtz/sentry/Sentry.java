// Stand-in for Sentry-Android, the joshdholtz Sentry error-reporting client (not served), with the
// members its caller me.welretor.logging.SentryLogger uses: Sentry = the client, Sentry.SentryEventBuilder
// = the event builder, SentryEventBuilder.SentryEventLevel = the event level,
// Sentry.SentryEventCaptureListener = the capture listener. An outside service, so this is a plain stand-in: it holds the init state, builds the event, runs the
// capture listener on it and keeps the captured events in memory. Nothing is sent anywhere.
package com.joshdholtz.sentry;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The error-reporting client: one per process, set up with init(Context, dsn). */
public class Sentry {

    /** Captured events kept at most; the oldest is dropped first. */
    private static final int MAX_KEPT_EVENTS = 100;

    private static final Object LOCK = new Object();
    private static Context context;
    private static String dsn;
    private static SentryEventCaptureListener captureListener;
    private static final List<SentryEventBuilder> capturedEvents = new ArrayList<>();

    private Sentry() {
    }

    /** Sets the client up with the application context and the project's DSN. */
    public static void init(Context appContext, String projectDsn) {
        synchronized (LOCK) {
            context = appContext == null ? null : appContext.getApplicationContext();
            dsn = projectDsn;
        }
    }

    /** Sets the listener that may change every event before it is captured. */
    public static void setCaptureListener(SentryEventCaptureListener listener) {
        synchronized (LOCK) {
            captureListener = listener;
        }
    }

    /**
     * Builds an event for the throwable at the given level, passes it through the capture
     * listener and keeps the result. Does nothing before init(Context, dsn) or for a null throwable.
     */
    public static void captureException(Throwable throwable, SentryEventBuilder.SentryEventLevel level) {
        SentryEventCaptureListener listener;
        synchronized (LOCK) {
            if (dsn == null || throwable == null) {
                return;
            }
            listener = captureListener;
        }
        SentryEventBuilder event = new SentryEventBuilder(throwable, level);
        if (listener != null) {
            event = listener.beforeCapture(event);
        }
        if (event == null) {
            return;
        }
        synchronized (LOCK) {
            // Events are only kept in this in-memory list, capped at MAX_KEPT_EVENTS, in this
            // stub, unlike Sentry-Android, which sends each captured event to the Sentry server
            // named by the DSN.
            capturedEvents.add(event);
            if (capturedEvents.size() > MAX_KEPT_EVENTS) {
                capturedEvents.remove(0);
            }
        }
    }

    /** Called with each event before it is captured; returns the event to keep. */
    public interface SentryEventCaptureListener {
        SentryEventBuilder beforeCapture(SentryEventBuilder event);
    }

    /** One error event: what was thrown, when, at which level, and the tags/release/user set on it. */
    public static class SentryEventBuilder {

        /** The level of an event. */
        public enum SentryEventLevel {
            /**
             * Only WARNING is defined in this stub, while Sentry-Android's SentryEventLevel also
             * has FATAL, ERROR, INFO and DEBUG.
             */
            WARNING
        }

        private final String eventId;
        private final long timestamp;
        private final SentryEventLevel level;
        private final String message;
        private final String culprit;
        private final String stackTrace;
        private final Map<String, String> tags = new HashMap<>();
        private String release;
        private Map<String, String> user = Collections.emptyMap();

        SentryEventBuilder(Throwable throwable, SentryEventLevel level) {
            this.eventId = UUID.randomUUID().toString().replace("-", "");
            this.timestamp = System.currentTimeMillis();
            this.level = level;
            this.message = throwable.toString();
            StackTraceElement[] frames = throwable.getStackTrace();
            this.culprit = frames.length > 0 ? frames[0].toString() : null;
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            this.stackTrace = trace.toString();
        }

        /** Sets the user the event happened to (e.g. "id"). */
        public SentryEventBuilder setUser(Map<String, String> user) {
            this.user = user == null ? Collections.<String, String>emptyMap() : new HashMap<>(user);
            return this;
        }

        /** Adds the tags to the event. */
        public SentryEventBuilder setTags(Map<String, String> tags) {
            if (tags != null) {
                this.tags.putAll(tags);
            }
            return this;
        }

        /** Sets the app release the event came from. */
        public SentryEventBuilder setRelease(String release) {
            this.release = release;
            return this;
        }

        @Override
        public String toString() {
            return "Event{" + eventId + ", " + timestamp + ", " + level + ", " + message
                    + ", culprit=" + culprit + ", release=" + release + ", tags=" + tags
                    + ", user=" + user + "}\n" + stackTrace;
        }
    }
}
