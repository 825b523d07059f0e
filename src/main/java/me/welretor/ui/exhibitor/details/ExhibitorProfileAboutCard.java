/*
 * Shows the "about" card on an exhibitor profile: request-information and request-meeting buttons,
 * category labels, a booth button that opens the map, and an HTML description. Each constructor
 * inflates the layout, binds the views and attaches click handlers that read the exhibitor field.
 * setData stores the exhibitor and runs applyCardStyle, which shows or hides each section
 * according to the exhibitor's data and remote config flags. If no section has content, the whole
 * card is hidden. Information requests go through ApiFacade; on success they flip
 * hasRequestedInformation, restyle the card and notify ProductInfoRequests. A display impression
 * is sent once per card, and a button action is sent on every tap.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.availability.MeetingAvailability;
import me.welretor.api.services.StatusCodeError;
import me.welretor.analytics.MetricBuilder;
import me.welretor.config.ConfigKey;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Lead;
import me.welretor.model.UserProfile;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.itemlists.ProductInfoRequests;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorProfileAboutCard extends BaseCardView {

    @BindView(R.id.exhibitor_profile_card_request_layout)
    LinearLayout mRequestLayout;
    @BindView(R.id.exhibitor_profile_card_request_information_button)
    Button mRequestInformationButton;
    @BindView(R.id.exhibitor_profile_card_request_meeting_button)
    Button mRequestMeetingButton;
    @BindView(R.id.exhibitor_profile_card_labels_view_divider)
    View mLabelsDivider;
    @BindView(R.id.exhibitor_profile_card_labels_view)
    CategoryLabelsLayout mLabelsLayout;
    @BindView(R.id.exhibitor_card_booth_button_divider)
    View mBoothButtonDivider;
    @BindView(R.id.exhibitor_profile_card_booth_button)
    Button mBoothButton;
    @BindView(R.id.exhibitor_card_description_webview_divider)
    View mDescriptionDivider;
    @BindView(R.id.exhibitor_profile_card_description_webview)
    ItemDetailsWebView mDescriptionWebView;

    /**
     * accentColor is the action bar colour used for active buttons. grayColor marks the
     * request-information button once a request has been sent.
     */
    private int accentColor;
    private int grayColor;
    private Context context;
    private ExhibitorDetails exhibitor;
    private CategoryLabelView.OnCategoryClickListener categoryClickListener;
    /**
     * Stops trackDisplay from sending more than one impression for this card, even when
     * applyCardStyle runs again after a request.
     */
    private boolean impressionTracked = false;

    public ExhibitorProfileAboutCard(Context context) {
        super(context);
        initialize(context);
    }

    public ExhibitorProfileAboutCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ExhibitorProfileAboutCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void setData(ExhibitorDetails exhibitor) {
        this.exhibitor = exhibitor;

        applyCardStyle();
    }

    private void initialize(Context context) {
        this.context = context;
        inflate(this.context, R.layout.card_exhibitor_profile_about, this);
        ButterKnife.bind(this);
        accentColor = UiUtils.getActionBarColor(this.context);
        grayColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.scanned_lead_gray_color);

        mRequestInformationButton.setTextColor(accentColor);
        UiUtils.tintCompoundDrawables(mRequestInformationButton, accentColor);
        mRequestInformationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps can arrive before setData, so a null exhibitor is ignored here. Otherwise
                // the button toggles: it sends a request when none is recorded and cancels one
                // when hasRequestedInformation is already true.
                if (exhibitor != null) {
                    if (!exhibitor.hasRequestedInformation) {
                        sendInformationRequest();
                    } else {
                        cancelInformationRequest();
                    }
                }
                // This call is made even when exhibitor is null, but trackButtonAction itself
                // sends nothing in that case.
                trackButtonAction("requestInfo");
            }
        });
        mRequestMeetingButton.setTextColor(accentColor);
        UiUtils.tintCompoundDrawables(mRequestMeetingButton, accentColor);
        mRequestMeetingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exhibitor != null) {
                    trackButtonAction("requestMeeting");
                    List<UserProfile> users = exhibitor.users;
                    String title = exhibitor.name;
                    // The exhibitor's users and name are passed on, and the calling source is
                    // marked as the exhibitor profile.
                    Intent i = RequestMeetingActivity.createIntent(context,
                            null,
                            exhibitor.itemKey,
                            exhibitor.boothIdentifier,
                            users,
                            title,
                            RequestMeetingActivity.CallingSource.EXHIBITOR_PROFILE);
                    context.startActivity(i);
                }

            }
        });
        mBoothButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
                trackButtonAction("map");
            }
        });

        mDescriptionWebView.applyTransparentBackground();
    }

    private void applyCardStyle() {
        // visible becomes true as soon as any section has content. If it is still false at the
        // end, the whole card is hidden.
        boolean visible = false;

        // INVISIBLE, unlike GONE, keeps the button's space in the request row.
        mRequestInformationButton.setVisibility(isRequestInformationEnabled() ? VISIBLE : INVISIBLE);
        // Once a request has been sent, the button turns gray, reads "request sent" and stops
        // taking clicks. This sets visible even when the button was made INVISIBLE just above.
        if (exhibitor.hasRequestedInformation) {
            mRequestInformationButton.setText(R.string.request_sent);
            mRequestInformationButton.setTextColor(grayColor);
            UiUtils.tintCompoundDrawables(mRequestInformationButton, grayColor);
            mRequestInformationButton.setClickable(false);
            visible = true;
        }

        mRequestMeetingButton.setVisibility(isMeetingAvailable() ? VISIBLE : INVISIBLE);
        // The request row is removed only when neither the information request nor the meeting
        // request applies.
        if (isRequestInformationEnabled() || isMeetingAvailable()) {
            visible = true;
        } else {
            mRequestLayout.setVisibility(View.GONE);
        }

        // Labels appear only for a non-null, non-empty filter list. categoryClickListener is
        // handed to the labels at this point, so it must already be set.
        if (exhibitor.filters != null && !exhibitor.filters.isEmpty()) {
            visible = true;
            mLabelsLayout.setCategories(exhibitor.filters, exhibitor.itemKey, categoryClickListener);
        } else {
            mLabelsLayout.setVisibility(View.GONE);
            mLabelsDivider.setVisibility(View.GONE);
        }

        // The booth button uses the booth identifier as its text. Without a booth, its drawables
        // are also cleared.
        if (exhibitor.hasBooth()) {
            mBoothButton.setVisibility(VISIBLE);
            mBoothButtonDivider.setVisibility(View.VISIBLE);
            mBoothButton.setTextColor(accentColor);
            mBoothButton.setText(exhibitor.boothIdentifier);
            UiUtils.tintCompoundDrawables(mBoothButton, accentColor);
            visible = true;
        } else {
            mBoothButton.setVisibility(View.GONE);
            mBoothButtonDivider.setVisibility(View.GONE);
            mBoothButton.setCompoundDrawables(null, null, null, null);
        }

        // The description is rendered as HTML in the web view. A blank description hides both the
        // web view and its divider.
        if (StringUtils.isNotBlank(exhibitor.description)) {
            mDescriptionWebView.setVisibility(VISIBLE);
            mDescriptionDivider.setVisibility(View.VISIBLE);
            mDescriptionWebView.loadHtml(exhibitor.description);
            visible = true;
        } else {
            mDescriptionWebView.setVisibility(View.GONE);
            mDescriptionDivider.setVisibility(View.GONE);
        }

        // The display impression is sent only for a card that is actually shown.
        if (!visible) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            trackDisplay();
        }
    }

    private boolean isRequestInformationEnabled() {
        // Both the remote config flag and the exhibitor's own canRequestInformation must be true.
        return CloudConfigFileManager.isFlagEnabled(context, ConfigKey.EXHIBITOR_REQUEST_INFORMATION_ENABLED) && exhibitor.canRequestInformation;
    }

    private boolean isMeetingAvailable() {
        // The meeting button needs at least one exhibitor user and a config value whose label maps
        // to either the ANYONE or the EXHIBITORS availability. Any other value hides it.
        MeetingAvailability meetingState = MeetingAvailability.fromLabel(CloudConfigFileManager.getConfigValue(getContext(), ConfigKey.MEETING_AVAILABILITY_ENABLED));
        boolean hasExhibitorUsers = exhibitor != null && exhibitor.users != null && !exhibitor.users.isEmpty();
        return  hasExhibitorUsers &&
                (meetingState == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE ||
                meetingState == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS);
    }

    private void sendInformationRequest() {
        // The request goes through ApiFacade.searchCategories with the item key and null. The
        // listener shows a progress dialog with the sending and request-sent messages. handleError
        // is empty, so on failure the flag and the card stay as they were.
        ApiFacade.searchCategories(exhibitor.itemKey, null,
                new ProgressDialogListener<List<Lead>>(context, R.string.sending_information_request_, R.string.request_sent) {
                    @Override
                    public void handleSuccess(ApiResponse<List<Lead>> response) {
                        exhibitor.hasRequestedInformation = true;
                        applyCardStyle();
                        // After a success the local flag is updated first, so applyCardStyle draws
                        // the sent state before ProductInfoRequests is told about the item.
                        ProductInfoRequests.requestProductInfo(context, exhibitor.itemKey, true);
                    }

                    @Override
                    public void handleError(StatusCodeError code) {

                    }
                });
    }

    private void cancelInformationRequest() {
        // Cancels through ApiFacade.searchByTag with the item key, following the same pattern as
        // sendInformationRequest but clearing the flag on success.
        ApiFacade.searchByTag(exhibitor.itemKey,
                new ProgressDialogListener<List<Lead>>(context, R.string.cancelling_information_request_, R.string.request_cancelled) {
                    @Override
                    public void handleSuccess(ApiResponse<List<Lead>> response) {
                        exhibitor.hasRequestedInformation = false;
                        applyCardStyle();
                        ProductInfoRequests.requestProductInfo(context, exhibitor.itemKey, true);
                    }

                    @Override
                    public void handleError(StatusCodeError code) {

                    }
                });
    }

    private void openMap() {
        if (exhibitor != null) {
            Intent i = new Intent(context, MapsActivity.class);
            // MapsActivity receives the exhibitor's item key under the "ARGS" extra. Nothing
            // happens while exhibitor is null.
            i.putExtra("ARGS", exhibitor.itemKey);
            context.startActivity(i);
        }
    }

    private void trackDisplay() {
        if (exhibitor != null && !impressionTracked) {
            impressionTracked = true;
            // Display lists the button features from the same checks that applyCardStyle uses. For
            // example, a booth plus an available meeting, with information requests disabled,
            // gives ["map", "requestMeeting"].
            List<String> displays = new ArrayList<>();
            if (exhibitor.hasBooth()) {
                displays.add("map");
            }
            if (isRequestInformationEnabled()) {
                displays.add("requestInfo");
            }
            if (isMeetingAvailable()) {
                displays.add("requestMeeting");
            }
            List<String> categoryIds = new ArrayList<>();
            // A null filter list gives an empty CategoryDisplay list rather than skipping the
            // property.
            if (exhibitor.filters != null) {
                for (ExhibitorDetails.Filter filter : exhibitor.filters) {
                    categoryIds.add(filter.filterId);
                }
            }
            MetricBuilder.create().withMetricType("impression")
                    .withIdentifier("exhibitorAboutCard")
                    .withProperty("Display", displays)
                    .withProperty("ItemId", (Object) exhibitor.itemKey)
                    .withProperty("CategoryDisplay", categoryIds)
                    .send();
        }
    }

    /**
     * Unlike the impressions, this has no once-only guard, so each tap sends its own action metric
     * tagged with the button type.
     */
    private void trackButtonAction(String type) {
        if (exhibitor != null) {
            MetricBuilder.create().withMetricType("action")
                    .withIdentifier("exhibitorProfileButton")
                    .withProperty("ItemId", (Object) exhibitor.itemKey)
                    .withProperty("Type", (Object) type)
                    .send();
        }
    }

    /**
     * The listener reaches the labels only when applyCardStyle runs, so it must be set before
     * setData to take effect.
     */
    public void setOnCategoryClickListener(CategoryLabelView.OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }
}
