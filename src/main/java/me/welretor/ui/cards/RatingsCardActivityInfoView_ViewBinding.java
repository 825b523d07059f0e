/*
 * ButterKnife binding that fills the seven @BindView fields of RatingsCardActivityInfoView and
 * later clears them. rateSessionLayout is not among them; the view looks it up itself. unbind can
 * succeed only once per binding.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.DDRatingBar;

public class RatingsCardActivityInfoView_ViewBinding implements Unbinder {
  private RatingsCardActivityInfoView target;

  public RatingsCardActivityInfoView_ViewBinding(RatingsCardActivityInfoView target, View source) {
    this.target = target;

    // Each lookup is required, and the quoted field name is used in the error raised when a view
    // is missing or has the wrong type.
    target.mAverageRatingText = Utils.findRequiredViewAsType(source, R.id.rating_card_average_rating_text, "field 'mAverageRatingText'", TextView.class);
    target.mUserRating = Utils.findRequiredViewAsType(source, R.id.rating_card_user_rating, "field 'mUserRating'", DDRatingBar.class);
    target.mAverageRating = Utils.findRequiredViewAsType(source, R.id.rating_card_average_rating_stars, "field 'mAverageRating'", DDRatingBar.class);
    target.mNumReviews = Utils.findRequiredViewAsType(source, R.id.rating_card_number_of_ratings_text, "field 'mNumReviews'", TextView.class);
    target.mRatingCardBody = Utils.findRequiredViewAsType(source, R.id.rating_card_body, "field 'mRatingCardBody'", TextView.class);
    target.mThankYouButton = Utils.findRequiredViewAsType(source, R.id.rating_card_thank_you_button, "field 'mThankYouButton'", Button.class);
    // The separator field is a plain View, so it is looked up without a type cast.
    target.mViewSeparator = Utils.findRequiredView(source, R.id.ratings_card_separator, "field 'mViewSeparator'");
  }

  @Override
  public void unbind() {
    RatingsCardActivityInfoView target = this.target;
    // target is cleared before the fields, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view's references to its child views.
    target.mAverageRatingText = null;
    target.mUserRating = null;
    target.mAverageRating = null;
    target.mNumReviews = null;
    target.mRatingCardBody = null;
    target.mThankYouButton = null;
    target.mViewSeparator = null;
  }
}
