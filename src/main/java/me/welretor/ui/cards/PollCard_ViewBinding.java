/*
 * ButterKnife binding that fills PollCard's @BindView fields from the inflated view tree and
 * clears them again. The constructor looks up each id under source and casts it to the field's
 * type. unbind nulls the same fields and can succeed only once per binding.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.views.CircularPersonView;

public class PollCard_ViewBinding implements Unbinder {
  private PollCard target;

  /**
   * Each lookup is required. The quoted field name is used in the error raised when a view is
   * missing or has the wrong type.
   */
  public PollCard_ViewBinding(PollCard target, View source) {
    this.target = target;

    target.mCountdownText = Utils.findRequiredViewAsType(source, R.id.poll_card_polling_countdown_text, "field 'mCountdownText'", TextView.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.poll_card_action_button, "field 'mActionButton'", TextView.class);
    // The divider field is a plain View, so it is looked up without a type cast.
    target.mActionButtonDivider = Utils.findRequiredView(source, R.id.poll_card_action_button_divider, "field 'mActionButtonDivider'");
    target.mCompletedPollText = Utils.findRequiredViewAsType(source, R.id.poll_card_completed_poll_text, "field 'mCompletedPollText'", TextView.class);
    target.mResponders = Utils.findRequiredViewAsType(source, R.id.poll_card_responders, "field 'mResponders'", HorizontalPersonListView.class);
    target.mPollName = Utils.findRequiredViewAsType(source, R.id.poll_card_poll_name, "field 'mPollName'", TextView.class);
    target.mCompleteCheckmark = Utils.findRequiredViewAsType(source, R.id.poll_card_complete_checkmark, "field 'mCompleteCheckmark'", ImageView.class);
    target.mCompletedPollUser = Utils.findRequiredViewAsType(source, R.id.poll_card_completed_poll_user, "field 'mCompletedPollUser'", CircularPersonView.class);
    target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.poll_card_name_layout, "field 'mNameLayout'", RelativeLayout.class);
    target.mCompletedLayout = Utils.findRequiredViewAsType(source, R.id.poll_card_completed_layout, "field 'mCompletedLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PollCard target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the card's references to its child views.
    target.mCountdownText = null;
    target.mActionButton = null;
    target.mActionButtonDivider = null;
    target.mCompletedPollText = null;
    target.mResponders = null;
    target.mPollName = null;
    target.mCompleteCheckmark = null;
    target.mCompletedPollUser = null;
    target.mNameLayout = null;
    target.mCompletedLayout = null;
  }
}
