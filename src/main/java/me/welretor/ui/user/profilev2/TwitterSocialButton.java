/*
 * Twitter version of the social profile button. It gives the base button the user's Twitter
 * handle, the login state, an icon and a tracker name, and it carries out the connect, disconnect
 * and open-profile actions. Login and logout go through a TwitterLogin helper tied to the hosting
 * activity. Disconnect asks for confirmation first, then logs out and refreshes the button.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.social.TwitterLogin;
import me.welretor.ui.phone.UrlFragmentActivity;

public class TwitterSocialButton extends BaseSocialButton {

    private TwitterLogin twitterHelper;

    public TwitterSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The cast requires the view to be inflated with an Activity context; any other context
        // throws ClassCastException here.
        twitterHelper = new TwitterLogin((Activity) context);
    }

    @Override
    public String getUserId() {
        return user.getTwitterUserName();
    }

    @Override
    public boolean isConnected() {
        // Checked statically on TwitterLogin, not through this button's helper or its user.
        return TwitterLogin.isLoggedIn();
    }

    @Override
    public void onDisconnect() {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_twitter)
                .setMessage(R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TwitterSocialButton.this.twitterHelper.logout((Activity) TwitterSocialButton.this.getContext());
                        TwitterSocialButton.this.refresh();
                    }
                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    @Override
    public void onConnect() {
        twitterHelper.login((Activity) context);
    }

    @Override
    public void openProfile() {
        // Builds the URL from the user and opens it through UrlFragmentActivity's intent.
        String twitterUrl = ImageUtils.getTwitterUrl(user);

        Intent intent = UrlFragmentActivity.newIntent(getContext(), twitterUrl);
        context.startActivity(intent);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_twitter;
    }

    @Override
    public String getNetworkTrackerConstant() {
        return "twitter";
    }
}
