package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import org.apache.commons.lang3.StringUtils;

import me.welretor.analytics.MetricBuilder;
import me.welretor.config.ConfigKey;
import me.welretor.image.ImageUtils;
import me.welretor.model.UserProfile;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;

/**
 * This is a base class for an ImageButton which represents a social network.
 *
 */
public abstract class BaseSocialButton extends AppCompatImageButton {
    protected Context context;
    protected UserProfile user;
    private String analyticsName;

    public BaseSocialButton(Context context) {
        this(context, null, 0);
    }

    public BaseSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Prefer the hosting Activity so that startActivity and AlertDialog calls from subclasses
        // work; a plain application context cannot show dialogs.
        Activity activity = UiUtils.getActivity(context);
        if (activity != null) {
            this.context = activity;
        } else {
            this.context = context;
        }
    }

    /**
     * Binds user to the BaseSocialButton
     * @param user User that BaseSocialButton will be bound to
     */
    public void bind(UserProfile user, String analyticsName) {
        // The user must be set before refresh(), which hides the button while it is null.
        this.user = user;
        this.analyticsName = analyticsName;
        // The drawable is applied on every bind, so a rebound button keeps its network icon even
        // after being hidden.
        setImageResource(getDrawableRes());
        refresh();
    }

    /**
     * Refresh the current state
     */
    protected void refresh() {
        // The button only ever appears when the cloud config's social networks value lists
        // "FacebookPlugin"; this also applies to the LinkedIn subclass.
        if (user == null || !hasFacebookPlugin()) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            // On your own profile the button toggles connect and disconnect; on someone else's it
            // opens their profile.
            if (ImageUtils.isCurrentUser(user, context)) {
                showConnectedState();
            } else {
                showConnectOption();
            }
        }
    }

    /**
     * Checks if FacebookPlugin exists in cloud config
     */
    private boolean hasFacebookPlugin() {
        return CloudConfigFileManager.getConfigValue(context, ConfigKey.SOCIAL_NETWORKS).contains("FacebookPlugin");
    }

    /**
     * Sets button to opaque if service is connected, or translucent if not.
     */
    private void showConnectedState() {
        // If the profile filler is started, the button hides rather than offering connect actions.
        if (ImageUtils.startProfileFillerIfNeeded(context)) {
            this.setVisibility(GONE);
        } else if (isConnected()) {
            enableClick();
        } else {
            disableClick();
        }
    }

    /**
     * If account is connected this will be a button to log out. User must be logged in to see this button
     */
    public void enableClick() {
        setAlpha(1f);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisconnect();
            }
        });
    }

    /**
     * User is not logged in and this will allow a user to login to the social network
     */
    public void disableClick() {
        // At half alpha it still takes clicks, which start the connect flow rather than doing
        // nothing.
        setAlpha(0.5f);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnect();
            }
        });
    }

    /**
     * Shows a connect option if there is a social network id and that id is not 0.
     * Otherwise, the button is gone.
     */
    private void showConnectOption() {
        // enableClick() is called only for its full alpha; its disconnect listener is replaced at
        // once by the open-profile listener below.
        if (StringUtils.isNotBlank(getUserId()) && !getUserId().equals("0")) {
            enableClick();
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile();
                    trackClick();
                }
            });
        } else {
            // "0" counts as no id, so the button hides for it just as for an empty id.
            this.setVisibility(GONE);
        }
    }

    /**
     * Analytics call when button is clicked
     */
    private void trackClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withProperty("View", analyticsName)
                .withProperty("Type", getNetworkTrackerConstant())
                .withIdentifier("socialNetworkButton")
                .send();
    }

    public abstract boolean isConnected();
    public abstract void onDisconnect();
    public abstract void onConnect();
    public abstract void openProfile();
    public abstract String getUserId();
    public abstract int getDrawableRes();
    public abstract String getNetworkTrackerConstant();
}
