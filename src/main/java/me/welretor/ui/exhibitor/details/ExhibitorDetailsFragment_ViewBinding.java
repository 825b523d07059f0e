/*
 * Connects the fragment's eight card and layout fields to the views with matching ids under
 * source, and clears them again on unbind. Each lookup goes through Utils.findRequiredViewAsType,
 * which fails as soon as an id is absent or its view has a different class. A successful
 * construction therefore leaves every field set. unbind may run only once. It reads target, nulls
 * it and then clears the fields, so a second call finds no target and throws
 * IllegalStateException.
 */
package me.welretor.ui.exhibitor.details;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.RatingCardView;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffCard;
import me.welretor.ui.exhibitor.collateral.CollateralCard;
import me.welretor.ui.exhibitor.product.ProductListCard;

public class ExhibitorDetailsFragment_ViewBinding implements Unbinder {
    /**
     * target: set by the constructor and nulled at the start of unbind. It holds the fragment
     * whose fields are bound and also marks whether the bindings are still live.
     */
    private ExhibitorDetailsFragment target;

    public ExhibitorDetailsFragment_ViewBinding(ExhibitorDetailsFragment target, View source) {
        this.target = target;

        // The quoted field name is only used to say which binding failed when the id is missing or
        // the view has the wrong class.
        target.mExhibitorProfileAboutCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_about_card, "field 'mExhibitorProfileAboutCard'", ExhibitorProfileAboutCard.class);
        target.mBoothStaffCardCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_booth_staff, "field 'mBoothStaffCardCard'", BoothStaffCard.class);
        target.mCollateralCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_collateral_card, "field 'mCollateralCard'", CollateralCard.class);
        target.mProductCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_product_card, "field 'mProductCard'", ProductListCard.class);
        target.mContactCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_contact_card, "field 'mContactCard'", ExhibitorContactCard.class);
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_details_coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mExhibitorDetailsHeaderView = Utils.findRequiredViewAsType(source, R.id.exhibitor_header_layout, "field 'mExhibitorDetailsHeaderView'", ExhibitorDetailsHeaderView.class);
        target.mRatingCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_rating_card, "field 'mRatingCard'", RatingCardView.class);
    }

    @Override
    public void unbind() {
        ExhibitorDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared, so a repeated unbind throws instead of
        // clearing an already cleared fragment again.
        this.target = null;

        target.mExhibitorProfileAboutCard = null;
        target.mBoothStaffCardCard = null;
        target.mCollateralCard = null;
        target.mProductCard = null;
        target.mContactCard = null;
        target.mCoordinatorLayout = null;
        target.mExhibitorDetailsHeaderView = null;
        target.mRatingCard = null;
    }
}
