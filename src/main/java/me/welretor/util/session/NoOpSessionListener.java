package me.welretor.util.session;

/**
 * The timer used when the session timeout is turned off: it never times out.
 */
public class NoOpSessionListener implements SessionListener {

    /**
     * Interactions are ignored, since no countdown runs to start over.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }
}
