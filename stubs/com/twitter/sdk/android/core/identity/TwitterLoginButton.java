// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton (not
// served). me.welretor.social.TwitterLogin only uses the class as a lock object.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The Twitter sign-in button. */
public class TwitterLoginButton extends Button {

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
