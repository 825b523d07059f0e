package me.welretor.util.session;

/**
 * The session timer of a SessionTimeoutActivity. The activity calls onStop to start the countdown
 * while it is in the foreground, onResume to stop it when it leaves the foreground or drops the
 * timer, and onPause on every touch or key event.
 */
public interface SessionListener {

    /**
     * A user interaction: the countdown starts over.
     */
    void onPause();

    /**
     * The countdown stops.
     */
    void onResume();

    /**
     * The countdown starts.
     */
    void onStop();
}
