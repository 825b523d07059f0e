// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (not served): holds the
// active session that TwitterLogin checks and clears.
package com.twitter.sdk.android.core;

/** Holds the signed-in session, if any. */
public class SessionManager<T> {

    private volatile T activeSession;

    SessionManager() {
    }

    /** The signed-in session, or null when nobody is signed in. */
    public T getActiveSession() {
        // Always null in this stub because nothing sets it; Twitter Kit returns the stored
        // session.
        return activeSession;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
