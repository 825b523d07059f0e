// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession (not served): a
// signed-in user, whose token TwitterLogin stores after sign-in.
package com.twitter.sdk.android.core;

/** A signed-in Twitter user and the user's access token. */
public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
