/*
 * Specializes the social button for LinkedIn: the base class decides visibility and click mode,
 * and these overrides supply the id, icon, tracking name and the three click actions. Connecting
 * opens an OAuth web screen. Disconnecting asks for confirmation, then refreshes from the updated
 * profile the connector returns. Opening the profile turns the stored id into a URL.
 */
package me.welretor.ui.user.profilev2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WebOAuthActivity;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SocialNetwork;
import me.welretor.model.UserProfile;
import me.welretor.social.SocialConnector;
import me.welretor.social.UserUpdateListener;
import me.welretor.ui.phone.UrlFragmentActivity;

/**
* LinkedinSocialButton is a BaseSocialButton that is specific to LinkedIn.
 *
*/
public class LinkedinSocialButton extends BaseSocialButton {

    public LinkedinSocialButton(Context context) {
        this(context, null, 0);
    }

    public LinkedinSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedinSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getUserId() {
        return user.getLinkedInId();
    }

    @Override
    public boolean isConnected() {
        // Connected means only that the profile carries a non-empty LinkedIn id, the same field
        // getUserId returns.
        return !StringUtils.isEmpty(user.getLinkedInId());
    }

    @Override
    public void onDisconnect() {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_linkedin)
                .setMessage(R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SocialConnector.disconnect(context, SocialNetwork.LINKEDIN, new UserUpdateListener() {
                            @Override
                            public void userUpdated(UserProfile user) {
                                // Swaps in the profile returned after disconnecting, so refresh
                                // recomputes visibility and alpha from its LinkedIn id.
                                LinkedinSocialButton.this.user = user;
                                refresh();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    @Override
    public void onConnect() {
        Intent openIntent = new Intent(context, WebOAuthActivity.class);
        openIntent.putExtra("MODE", 2);
        openIntent.putExtra("LINKEDIN_SAVE_TOKEN", true);
        openIntent.putExtra("LINKEDIN_SAVE_USER", true);
        context.startActivity(openIntent);
    }

    @Override
    public void openProfile() {
        String url = user.getLinkedInId();
        // An id that already starts with "http" is opened as is; a null id or any other value goes
        // through ImageUtils.getLinkedInUrl to build the address.
        if (url == null || !url.startsWith("http"))
            url = ImageUtils.getLinkedInUrl(user);

        Intent i = UrlFragmentActivity.newIntent(getContext(), url);
        context.startActivity(i);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_linkedin;
    }

    @Override
    public String getNetworkTrackerConstant() {
        // Sent as the "Type" property of the base class's click metric.
        return "linkedIn";
    }
}
