package me.welretor.util.session;

/**
 * Marks an activity that is not a SessionTimeoutActivity but may still run while one is open
 * (sign-in, logout, beacon and push screens), so ActivityTracker does not report it.
 */
public interface SessionAware {
}
