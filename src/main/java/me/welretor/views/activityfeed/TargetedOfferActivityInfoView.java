/*
 * Shows the first targeted offer of a feed activity inside a TargetedOfferCard and records an
 * impression metric on each bind. Butter Knife fills mTargetedOfferCard from the layout every time
 * bindComment runs. Activities that are null or carry no offers leave the card untouched and send
 * no metric.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.TargetedOffer;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferActivityInfoView extends ActivityInfoView {
    public TargetedOfferActivityInfoView(Context context) {
        this(context, null);
    }

    public TargetedOfferActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @BindView(R.id.targeted_offer_card_activity_style)
    TargetedOfferCard mTargetedOfferCard;

    @Override
    protected void bindComment(FeedActivity activity) {
        // Binding happens before the checks, so the card field is set even when nothing is shown.
        ButterKnife.bind(this);
        // The casts assume every activity bound here is an Activity2; anything else throws
        // ClassCastException.
        if(activity == null || ((Activity2) activity).getOffers() == null || ((Activity2) activity).getOffers().isEmpty()) return;
        TargetedOffer targetedOffer = ((Activity2) activity).getOffers().get(0);
        // One impression is sent per bind, tagged with view "activities" and the offer id, so
        // binding again sends another.
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("targetedOffer").withProperty("View", (Object) "activities")
                .withProperty("OfferId", (Object) targetedOffer.getOfferId())
                .send();
        mTargetedOfferCard.setData(targetedOffer);
        // The tracker view set matches the "activities" view used in the metric.
        mTargetedOfferCard.setTrackerViewSet("activities");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.targeted_offer_activity_style_item;
    }
}
