/*
 * Builds the header of a user profile: photo, name, title, company, a LinkedIn button and up to
 * two action buttons. setUser stores the profile, and bindViews fills every view from it. The
 * first button's action depends on whether the profile is the viewer's own, can be messaged
 * directly, or can receive mail. A meeting-request button appears according to a cloud setting. A
 * connectivity listener, registered in onResume and removed in onPause, keeps a flag that gates
 * direct messaging. Taps and impressions go out through MetricBuilder, and mail is queued as a
 * job.
 */
package me.welretor.ui.user.profilev2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.availability.MeetingAvailability;
import me.welretor.config.ConfigKey;
import me.welretor.common.TextInputDialog;
import me.welretor.image.ImageUtils;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.MailUserJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ConnectivityChangeListener;
import me.welretor.util.Logger;
import me.welretor.util.SocialAnalytics;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

public class ProfileHeroShotView extends LinearLayout implements ConnectivityChangeListener.Listener {

    /**
     * The context is resolved to its Activity when possible, because the photo click uses it for a
     * shared-element transition and every screen here is started from it.
     */
    public ProfileHeroShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Activity activity = UiUtils.getActivity(context);
        if (activity != null)
            init(activity);
        else
            init(context);
    }

    public ProfileHeroShotView(Context context) {
        this(context, null);
    }

    public ProfileHeroShotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Job queue that postMailEvent adds MailUserJob entries to; this class does not assign it
     * itself.
     */
    JobManagerSingleton eventBus;

    private Context context;

    protected View content;

    private UserProfile user;
    private ConnectivityChangeListener presenter;
    /**
     * Starts true, so direct messaging is allowed until the listener first reports that the
     * network is gone.
     */
    private boolean networkAvailable = true;

    @BindView(R.id.hero_shot_img)
    CircularPersonView mUserImg;
    @BindView(R.id.hero_shot_name)
    TextView mName;
    @BindView(R.id.hero_shot_title)
    TextView mTitle;
    @BindView(R.id.hero_shot_company)
    TextView mCompany;
    @BindView(R.id.hero_shot_linkedin)
    LinkedinSocialButton mLinkedin;
    @BindView(R.id.first_button)
    ColoredButton mFirstButton;
    @BindView(R.id.request_meeting_button)
    ColoredButton mRequestMeetingButton;

    /**
     * The profile must be non-null, since bindViews reads it directly. Each call rebinds every
     * view and sends the impression metrics again.
     */
    public void setUser(UserProfile me) {
        this.user = me;
        bindViews();
    }

    /**
     * Enabled makes the LinkedIn button opaque, with a click that starts disconnecting. Disabled
     * makes it half transparent, with a click that starts connecting, as the base button defines.
     */
    public void setLinkedinButtonEnabled(boolean enabled) {
        if (enabled) {
            mLinkedin.enableClick();
        } else {
            mLinkedin.disableClick();
        }
    }

    /**
     * top is the header's scroll offset, and the header counts as visible while its absolute value
     * is under the photo height plus the top padding. For example, with a 200 px photo and 72 px
     * padding, -250 gives 250 < 272 and returns true, while -300 returns false.
     */
    public boolean isHeaderVisible(float top) {
        // Until the image has been laid out, treat the header as visible
        if (mUserImg.getHeight() == 0) return true;

        return Math.abs(top) < (mUserImg.getHeight() + this.getPaddingTop());
    }

    /**
     * Calls must pair with onPause so the connectivity listener is registered only while the
     * screen is active.
     */
    public void onResume() {
        presenter.register();
    }

    public void onPause() {
        presenter.unregister();
    }

    @Override
    public void onConnectivityChanged(boolean isNetworkAvailable) {
        networkAvailable = isNetworkAvailable;
    }

    private void init(Context context) {
        // Skipped when the view is drawn by the layout editor, which runs it outside the running
        // app.
        if (!this.isInEditMode()) {
            WelreTorApplication.getInstance().getConfiguration().inject(this);
        }

        this.context = context;
        this.presenter = new ConnectivityChangeListener(context, this);
        // Because a root is given, inflate attaches the layout to this view and returns this view,
        // so content is the header itself. ButterKnife must bind after this so the annotated
        // fields resolve.
        content = inflate(this.context, R.layout.profile_view_hero_shot, this);
        ButterKnife.bind(this);

        this.setOrientation(LinearLayout.VERTICAL);
        // This 24 dp top padding is also counted by isHeaderVisible.
        this.setPadding(0, UiUtils.dpToPx(24, this.context), 0, 0);
    }

    protected void bindViews() {
        content.setBackgroundColor(UiUtils.getActionBarColor(context));

        // Uses the photo's current height, which is 0 if the view has not been laid out yet.
        mUserImg.setMinimumProfilePicDimension(mUserImg.getHeight());
        mUserImg.setPerson(user, 1, "profile");

        setupButtons();

        mUserImg.setBorderColor(UiUtils.darkenColorHsv(context, 0.7f));

        mUserImg.setOnClickListener(new OnClickListener() {
            @Override
            @TargetApi(21)
            public void onClick(View v) {
                // Only a real photo opens the full-size screen; a blank URL or the no-face
                // placeholder does nothing and sends no click metric.
                if (StringUtils.isNotBlank(user.getImageUrl())
                        && !ImageUtils.isNoFaceImage(user
                        .getImageUrl())) {
                    Intent intent = FullProfileImageFragmentActivity
                            .createIntent(context, user.getImageUrl());

                    Activity activity = UiUtils.getActivity(context);
                    if (activity != null) {
                        // The photo is passed as the shared element under the
                        // profile_image_transition name. This call needs API 21, hence the
                        // TargetApi annotation.
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(
                                        activity,
                                        mUserImg,
                                        context.getString(R.string.profile_image_transition));
                        context.startActivity(intent, options.toBundle());
                    } else {
                        // Without an Activity there is nothing to animate from, so the error is
                        // logged and the screen opens without the transition.
                        Logger.logError("Error opening profile image with transition animation");
                        context.startActivity(intent);
                    }

                    trackPictureClick();
                }
            }
        });

        if (StringUtils.isNotBlank(user.getImageUrl())) {
            trackPictureImpression();
        }

        mName.setText(user.getName());

        // The title and company rows collapse when their text is blank, so an empty value leaves
        // no gap.
        if (StringUtils.isNotBlank(user.getTitle())) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(user.getTitle());
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(user.getCompany())) {
            mCompany.setVisibility(View.VISIBLE);
            mCompany.setText(user.getCompany());
        } else {
            mCompany.setVisibility(View.GONE);
        }

        // The LinkedIn button decides its own visibility and click mode from the same profile, and
        // reports clicks under the "profile" view name.
        mLinkedin.bind(user, "profile");

        // The networks impression is sent only when viewing someone else's profile.
        if (!ImageUtils.isCurrentUser(user, context)) {
            trackNetworks();
        }
    }

    private void trackNetworks() {
        List<String> networks = new ArrayList<String>();

        // Sends an empty list when the profile has no LinkedIn id, so the impression still fires.
        if (!StringUtils.isEmpty(user.getLinkedInId())) {
            networks.add("linkedIn");
        }

        MetricBuilder.create()
                .withMetricType("impression")
                .withProperty("View", "profile")
                .withProperty("Networks", networks)
                .withIdentifier("profileSocialNetworkButton")
                .send();
    }

    private void setupButtons() {
        mFirstButton.setVisibility(View.VISIBLE);
        mFirstButton.setFontFamily("sans-serif-light");
        mFirstButton.setButtonGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mFirstButton.setTextSize(12);
        mFirstButton.setTextAllCaps(false);

        // The meeting setting is read as a config label and turned into a MeetingAvailability
        // value for the checks below.
        MeetingAvailability meetingAvailabilitySetting = MeetingAvailability.fromLabel(CloudConfigFileManager.getConfigValue(getContext(), ConfigKey.MEETING_AVAILABILITY_ENABLED));
        // The request button shows only on another user's profile, and only when meetings are open
        // to anyone or, for an exhibitor's profile, open to exhibitors. For example, under the
        // exhibitors setting a non-exhibitor profile gets no button.
        if (!ImageUtils.isCurrentUser(user, context) &&
                (meetingAvailabilitySetting == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE ||
                        (user.isExhibitor() && meetingAvailabilitySetting == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS))) {
            mRequestMeetingButton.setVisibility(View.VISIBLE);
            mRequestMeetingButton.setFontFamily("sans-serif-light");
            mRequestMeetingButton.setTextSize(12);
            mRequestMeetingButton.configure(
                    context.getString(R.string.request_meeting),
                    ContextCompat.getColor(context, R.color.transparent),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent requestMeetingInitIntent = RequestMeetingActivity.createIntent(context, user, RequestMeetingActivity.CallingSource.USER_PROFILE);
                            context.startActivity(requestMeetingInitIntent);

                            MetricBuilder.forMetricAndIdentifier("action", "meetingRequestButton")
                                    .withProperty("View", "profile")
                                    .withProperty("UserId", user.getUserId())
                                    .send();
                        }
                    });
            mRequestMeetingButton.setDrawableLeft(R.drawable.calendar_white);
            mRequestMeetingButton.setTextAllCaps(false);
            mRequestMeetingButton.setBackgroundResource(R.drawable.transparent_border_white);
            mRequestMeetingButton.setButtonGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            // When no request button is shown, the first button is centered vertically instead;
            // the cast assumes its parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFirstButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        }

        // The first button's action is checked in order: edit own profile, direct message, mail,
        // else hidden. The first match wins, so a user who can be messaged directly never gets the
        // mail dialog.
        if (ImageUtils.isCurrentUser(user, context)) {
            mFirstButton.configure(
                    context.getString(R.string.edit_profile),
                    ContextCompat.getColor(context, R.color.transparent),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CreateProfileActivity
                                    .createIntent(context, false);
                            context.startActivity(intent);

                            trackEditClick();
                        }
                    });
            mFirstButton.setDrawableLeft(R.drawable.ic_edit_profile);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else if (ImageUtils.canDirectMessage(context, user)) {
            mFirstButton.configure(
                    context.getString(R.string.send_message),
                    ContextCompat.getColor(context, R.color.transparent),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads at tap time the flag kept by onConnectivityChanged; an offline
                            // tap only shows a toast and sends no metric.
                            if (networkAvailable) {
                                Intent intent = MessagingActivity.createIntent(
                                        WelreTorApplication.getInstance(), "", 0, user);
                                context.startActivity(intent);

                                trackMessageClick(user.getUserId());
                            } else {
                                Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            mFirstButton.setDrawableLeft(R.drawable.ic_send_message);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else if (user.canReceiveMail()) {
            mFirstButton.configure(context.getString(R.string.send_message),
                            ContextCompat.getColor(context, R.color.transparent),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Mail goes through a text dialog. The message is logged and queued
                            // only once the user enters text, while trackMessageClick below fires
                            // as soon as the dialog opens.
                            new TextInputDialog(context) {

                                @Override
                                protected void onTextEntered(String text) {
                                    super.onTextEntered(text);

                                    SocialAnalytics.logSendMessageClick(user.getUserId());

                                    postMailEvent(text);
                                }

                            }.show(R.string.profile_mail_shouter_title,
                                    R.string.profile_mail_shouter_done,
                                    R.string.profile_mail_shouter_cancel);

                            trackMessageClick(user.getUserId());
                        }
                    });
            mFirstButton.setDrawableLeft(R.drawable.ic_send_message);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else {
            mFirstButton.setVisibility(View.GONE);
        }
    }

    private void postMailEvent(final String message) {

        // Queues the message as a MailUserJob for this profile's user id instead of sending it
        // here.
        eventBus.addJob(new MailUserJob(user.getUserId(), message));
    }

    private void trackPictureImpression() {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("profilePicture")
                .withProperty("UserId", user.getUserId())
                .send();
    }

    private void trackPictureClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("profilePictureButton")
                .withProperty("UserId", user.getUserId())
                .withProperty("View", "profile")
                .send();
    }

    private void trackEditClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("editProfileButton")
                .withProperty("View", "profile")
                .send();
    }

    /**
     * Public and static, so it needs no instance; it tags the metric with the "profile" view
     * whatever the caller.
     */
    public static void trackMessageClick(String userId) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("startSendMessage")
                .withProperty("UserId", userId)
                .withProperty("View", "profile")
                .send();
    }
}
