/*
 * Card that shows an exhibitor's targeted offer to the current user and acts on it. Constructing
 * the card inflates its layout and binds the view fields. setData then fills them from an offer
 * and wires two buttons. The redeem button either queues an email job for the offer's collateral
 * or opens the meeting request screen. The location button opens the map for the offer's item.
 * Both buttons record a metric tagged with the view set given by setTrackerViewSet.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.AppPreferences;
import me.welretor.jobs.EmailCollateralJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.TargetedOffer;
import me.welretor.model.UserProfile;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.PicassoProvider;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class TargetedOfferCard extends BaseCardView {

  @BindView(R.id.target_user) CircularPersonView targetUserProfilePic;
  @BindView(R.id.exhibitor_user) CircularPersonView exhibitorUserProfilePic;
  @BindView(R.id.exhibitor_name) TextView exhibitorNameText;
  @BindView(R.id.offer_title) TextView titleText;
  @BindView(R.id.offer_description) TextView descriptionText;
  @BindView(R.id.offer_enticement_image) ImageView offerEnticementImageView;
  @BindView(R.id.redeem_offer_button) Button redeemOfferButton;
  @BindView(R.id.offer_location_finder) Button offerLocationButton;

  private Context context;
  /**
   * Sent as the "View" metric property; it is null until setTrackerViewSet is called.
   */
  private String trackerViewSet;

  public TargetedOfferCard(Context context) {
    this(context, null);
  }

  public TargetedOfferCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // Inflation and binding happen in the constructor, so the bound fields are ready before
    // setData runs.
    applyCardStyle();
  }

  public void setTrackerViewSet(String trackerViewSet) {
    this.trackerViewSet = trackerViewSet;
  }

  /**
   * Fields are written only when the offer value is non-empty, so on a recycled card a blank
   * exhibitor name or description leaves the previous text in place.
   */
  public void setData(final TargetedOffer offer) {
    UserProfile userProfile = AppPreferences.getCurrentUser(context);
    // The left picture is always the signed-in user, read from preferences on each call.
    targetUserProfilePic.setPerson(userProfile.getImageUrl(),userProfile.getName());

    String exhibitorPicUrl = offer.getExhibitorImageUrl();
    String exhibitorName = offer.getExhibitorName();
    exhibitorUserProfilePic.setPerson(exhibitorPicUrl, exhibitorName);
    if (StringUtils.isNotEmpty(exhibitorName)) {
      exhibitorNameText.setText(exhibitorName);
    }

    String title = offer.getTitle();
    if (StringUtils.isNotEmpty(title)) {
      titleText.setText(title);
    } else {
      titleText.setText(R.string.untitled_offer);
    }

    String description = offer.getDescription();
    if (StringUtils.isNotEmpty(description)) {
      descriptionText.setText(description);
    }

    String imageUrl = offer.getImageUrl();
    if (StringUtils.isNotEmpty(imageUrl)) {
      // The placeholder shows while the image loads.
      PicassoProvider.getPicasso(context).load(imageUrl).placeholder(R.drawable.ic_default_prod_image).into(offerEnticementImageView);
      offerEnticementImageView.setVisibility(View.VISIBLE);
    } else {
      offerEnticementImageView.setVisibility(View.GONE);
    }

    final String collateralUrl = offer.getCollateralUrl();

    // Label choice: a sent flag plus a URL gives "email sent", a URL alone gives the collateral
    // label, and no URL gives the meeting label. A sent flag without a URL also falls to the
    // meeting label.
    if (offer.isCollateralSent() && StringUtils.isNotEmpty(collateralUrl)) {
      redeemOfferButton.setText(R.string.email_sent);
    } else if (StringUtils.isNotEmpty(collateralUrl)) {
      redeemOfferButton.setText(R.string.collateral_offer);
    } else {
      redeemOfferButton.setText(R.string.meet_to_redeem_button_text);
    }
    redeemOfferButton.setTextColor(UiUtils.getActionBarColor(context));

    // The listener captures this offer, so setData must be called again whenever the card shows
    // another offer.
    redeemOfferButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        trackEvent("targetedOffer", offer);

        // joinRoom runs on every redeem tap, before either branch below; its success callback does
        // nothing.
        ApiFacade.joinRoom(offer.getOfferId(), offer.getExhibitorId(), offer.getCollateralId(), new ApiResponseListener<Boolean>() {
          @Override
          protected void onSuccess(ApiResponse<Boolean> response) {

          }
        });
        if (StringUtils.isNotEmpty(collateralUrl)) {
          // The collateral email goes out under the exhibitor (portal) id and the collateral id.
          postEvent(offer.getExhibitorId(), offer.getCollateralId());
          // Only the label changes here; a later setData picks the label from the offer's own sent
          // flag again.
          redeemOfferButton.setText(R.string.email_sent);
        } else {
          openRequestMeeting(offer);
        }
      }
    });

    // The map button is hidden only when the location is empty; it opens the map by item id,
    // not by location.
    if(StringUtils.isEmpty(offer.getLocation())){
      offerLocationButton.setVisibility(View.GONE);
    }else{
      offerLocationButton.setVisibility(View.VISIBLE);
    }

    offerLocationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        trackEvent("targetedOfferMapButton", offer);
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("ARGS",offer.getItemId());
        context.startActivity(intent);
      }
    });

  }

  private void applyCardStyle() {
    // Inflates the layout from getLayoutIdToInflate into this card, then binds the annotated
    // fields; binding must follow addView so that the views can be found.
    addView(inflate(context, getLayoutIdToInflate(), null));
    ButterKnife.bind(this);
  }

  private void trackEvent(String identifier, TargetedOffer offer) {
    MetricBuilder metricBuilder = MetricBuilder.create()
        .withMetricType("action")
        .withIdentifier(identifier)
        .withProperty("View", trackerViewSet)
        .withProperty("OfferId", offer.getOfferId());

    // CallToAction is added only for the redeem metric and is chosen by whether the collateral id
    // is null, whereas the click branch goes by the collateral URL.
    if (identifier.equals("targetedOffer")) {
      if (offer.getCollateralId() != null) {
        metricBuilder.withProperty("CallToAction", "collateral");
      } else {
        metricBuilder.withProperty("CallToAction", "meeting");
      }
    }

    metricBuilder.send();
  }

  private void openRequestMeeting(TargetedOffer offer) {

    // The request screen gets the offer id, the exhibitor's item id, the location and the
    // exhibitor name, tagged as coming from an exhibitor profile.
    Intent intent = RequestMeetingActivity.createIntent(
        context,
        offer.getOfferId(),
        offer.getExhibitorItemId(),
        offer.getLocation(),
        null,
        offer.getExhibitorName(),
        RequestMeetingActivity.CallingSource.EXHIBITOR_PROFILE
    );

    context.startActivity(intent);
  }

  private void postEvent(String title, String email) {
    // The job receives the two ids in the order passed, exhibitor id first.
    JobManagerSingleton.getInstance(context).addJob(new EmailCollateralJob(title, email));
  }

  /**
   * Public so that a subclass can swap the layout; it is called from the constructor.
   */
  public int getLayoutIdToInflate() {
    return R.layout.targeted_offer_card_view;
  }
}
