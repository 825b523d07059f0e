// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback (not served): the result
// callback me.welretor.social.TwitterLogin passes to the sign-in client.
package com.twitter.sdk.android.core;

/** Receives the outcome of a Twitter Kit call: success with its result, or failure. */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
