/*
 * Binds TargetedOfferCard's view fields to views under a given root and clears them again on
 * unbind. The constructor looks up each view by id, checks its type and writes it into the card's
 * field. unbind nulls those fields and the target reference, and may run only once.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.CircularPersonView;

public class TargetedOfferCard_ViewBinding implements Unbinder {
  private TargetedOfferCard target;

  public TargetedOfferCard_ViewBinding(TargetedOfferCard target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has a different type.
    target.targetUserProfilePic = Utils.findRequiredViewAsType(source, R.id.target_user, "field 'targetUserProfilePic'", CircularPersonView.class);
    target.exhibitorUserProfilePic = Utils.findRequiredViewAsType(source, R.id.exhibitor_user, "field 'exhibitorUserProfilePic'", CircularPersonView.class);
    target.exhibitorNameText = Utils.findRequiredViewAsType(source, R.id.exhibitor_name, "field 'exhibitorNameText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.offer_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.offer_description, "field 'descriptionText'", TextView.class);
    target.offerEnticementImageView = Utils.findRequiredViewAsType(source, R.id.offer_enticement_image, "field 'offerEnticementImageView'", ImageView.class);
    target.redeemOfferButton = Utils.findRequiredViewAsType(source, R.id.redeem_offer_button, "field 'redeemOfferButton'", Button.class);
    target.offerLocationButton = Utils.findRequiredViewAsType(source, R.id.offer_location_finder, "field 'offerLocationButton'", Button.class);
  }

  @Override
  public void unbind() {
    TargetedOfferCard target = this.target;
    // A second unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the card holds no views after unbinding.
    target.targetUserProfilePic = null;
    target.exhibitorUserProfilePic = null;
    target.exhibitorNameText = null;
    target.titleText = null;
    target.descriptionText = null;
    target.offerEnticementImageView = null;
    target.redeemOfferButton = null;
    target.offerLocationButton = null;
  }
}
