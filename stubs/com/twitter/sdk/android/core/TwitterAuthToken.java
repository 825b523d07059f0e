// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthToken (not served): a
// user's OAuth access token and secret, read as .token/.secret by TwitterLogin.
package com.twitter.sdk.android.core;

/** A user's OAuth 1.0a access token and token secret. */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
