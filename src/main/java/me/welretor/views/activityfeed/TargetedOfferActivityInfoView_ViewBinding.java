/*
 * Butter Knife binding for TargetedOfferActivityInfoView: the constructor looks up the required
 * TargetedOfferCard by id and assigns it to the view, and unbind clears that field. Unbind works
 * once; a second call throws IllegalStateException because target is already null.
 */
package me.welretor.views.activityfeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferActivityInfoView_ViewBinding implements Unbinder {
    private TargetedOfferActivityInfoView target;

    public TargetedOfferActivityInfoView_ViewBinding(TargetedOfferActivityInfoView target, View source) {
        this.target = target;

        // Throws if the id is absent from the source view or is not a TargetedOfferCard.
        target.mTargetedOfferCard = Utils.findRequiredViewAsType(source,
                R.id.targeted_offer_card_activity_style, "field 'mTargetedOfferCard'", TargetedOfferCard.class);
    }

    @Override
    public void unbind() {
        TargetedOfferActivityInfoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTargetedOfferCard = null;
    }
}
