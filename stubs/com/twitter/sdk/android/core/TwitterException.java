// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterException (not served): the
// error given to Callback.failure.
package com.twitter.sdk.android.core;

/** Why a Twitter Kit call failed. */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
