// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (not
// served), used by me.welretor.social.TwitterLogin and me.welretor.ui.UpdateFragment. A sign-in
// service, so this is a plain stand-in: there is no Twitter app here to sign in with, so
// authorize reports failure through the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Signs a user in to Twitter from an activity. */
public class TwitterAuthClient {

    /** The request code of the sign-in activity result. */
    private static final int REQUEST_CODE = 140;

    public TwitterAuthClient() {
    }

    /** Starts sign-in; here it fails at once, since no Twitter app can sign the user in. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A null callback is ignored in this stub; Twitter Kit throws IllegalArgumentException.
        if (callback != null) {
            callback.failure(new TwitterException("Twitter sign-in is not available on this device"));
        }
    }

    /** The request code a sign-in result comes back with in onActivityResult. */
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** Takes a sign-in activity result; none is pending here, so there is nothing to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
