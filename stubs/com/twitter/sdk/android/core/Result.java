// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result (not served): the value a
// successful call hands to Callback.success, read as result.data by TwitterLogin.
package com.twitter.sdk.android.core;

/** The outcome of a successful call. */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
