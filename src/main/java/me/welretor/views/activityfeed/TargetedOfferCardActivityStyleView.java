/*
 * Flat TargetedOfferCard for the activity feed, with no elevation, content padding or corner
 * radius, inflating the targeted offer card layout.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferCardActivityStyleView extends TargetedOfferCard {

    public TargetedOfferCardActivityStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCardElevation(0);
        setContentPadding(0, 0, 0, 0);
        setRadius(0);
    }

    @Override
    public int getLayoutIdToInflate() {
        return R.layout.targeted_offer_card_view;
    }
}
