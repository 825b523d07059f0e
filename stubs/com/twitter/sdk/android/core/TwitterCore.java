// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (not served): the entry
// point me.welretor.social.TwitterLogin uses for the session manager. A sign-in service, so this
// is a plain stand-in: there is no Twitter app here, so no session is ever signed in.
package com.twitter.sdk.android.core;

/** Holds the Twitter session state of the app. */
public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
