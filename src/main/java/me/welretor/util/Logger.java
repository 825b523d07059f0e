/*
 * All levels follow the same pattern: each public method ends in exactly one call to Log.d, Log.i,
 * Log.w or Log.e, either directly or through another overload of the same level. The many names
 * differ only in which of tag, message and throwable they take. The class keeps no state beyond
 * three constants of equal value and is never instantiated.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's log: static helpers that write to android.util.Log. Calls without a tag use
 * DEFAULT_TAG; a null message is written as "null".
 */
public final class Logger {

    public static final String DEFAULT_TAG = "DD";
    /**
     * TAG and defaultTag are compile-time constants equal to DEFAULT_TAG, so callers hold the
     * inlined value and must be recompiled to see a change.
     */
    public static final String TAG = DEFAULT_TAG;
    public static final String defaultTag = DEFAULT_TAG;

    /**
     * The private constructor keeps the class to static use.
     */
    private Logger() {
    }

    // debug

    public static void debug(String message) {
        Log.d(DEFAULT_TAG, text(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, text(message));
    }

    public static void debug(String message, Throwable t) {
        // Log appends the throwable's stack trace after the message.
        Log.d(DEFAULT_TAG, text(message), t);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void logDebug(String message) {
        debug(message);
    }

    /**
     * Every log overload writes at debug level, not info.
     */
    public static void log(String message) {
        debug(message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String message, Throwable t) {
        debug(message, t);
    }

    /**
     * This calls Log.d itself because debug has no overload taking a tag, message and throwable.
     */
    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, text(message), t);
    }

    // info

    public static void info(String message) {
        Log.i(DEFAULT_TAG, text(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, text(message));
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    /**
     * logMessage writes at info level under DEFAULT_TAG.
     */
    public static void logMessage(String message) {
        info(message);
    }

    // warn

    public static void warn(String message) {
        Log.w(DEFAULT_TAG, text(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, text(message));
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, text(message), t);
    }

    public static void warning(String message) {
        warn(message);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void logWarning(String tag, String message) {
        warn(tag, message);
    }

    /**
     * This calls Log.w itself because warn has no overload taking a message and throwable without
     * a tag.
     */
    public static void logWarning(String message, Throwable t) {
        Log.w(DEFAULT_TAG, text(message), t);
    }

    public static void logWarning(String tag, String message, Throwable t) {
        warn(tag, message, t);
    }

    // error

    public static void error(String message) {
        Log.e(DEFAULT_TAG, text(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, text(message));
    }

    public static void error(String message, Throwable t) {
        Log.e(DEFAULT_TAG, text(message), t);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, text(message), t);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void errorUntagged(String message) {
        error(message);
    }

    /**
     * The message and its detail are written as one line, "message: detail".
     */
    public static void errorWithDetail(String message, String detail, Throwable t) {
        // For errorWithDetail("Sync failed", null, e), the line "Sync failed: null" is written
        // with e's stack trace under DEFAULT_TAG.
        error(text(message) + ": " + text(detail), t);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String message, Throwable t) {
        error(message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    /**
     * logException, logTagged and logTaggedError all write at error level.
     */
    public static void logException(String message, Throwable t) {
        error(message, t);
    }

    public static void logException(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    public static void logTagged(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    public static void logTaggedError(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    /**
     * String.valueOf turns a null message into "null", so no null text reaches Log.
     */
    private static String text(String message) {
        return String.valueOf(message);
    }
}
