/*
 * Holds build flags and the session timeout as constants parsed from string literals; the timeout
 * is 90000 milliseconds, which is 90 seconds.
 */
package me.welretor;

public final class AppConstants {
    static public final boolean debugEnabled = Boolean.parseBoolean("false");
    static public final boolean analyticsEnabled = Boolean.parseBoolean("true");
    static public final boolean strictModeEnabled = Boolean.parseBoolean("false");
    static public final int timeoutMillis = Integer.parseInt("90000");
    static public final boolean HAS_SESSION_TIMEOUT_OVERRIDE = Boolean.parseBoolean("false");
}
