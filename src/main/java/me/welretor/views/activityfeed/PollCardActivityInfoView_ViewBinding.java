/*
 * Sets PollCardActivityInfoView.mPollCard to the PollCard found by id inside the source view, and
 * fails if that view is absent or of another type. unbind clears the field and may be called only
 * once.
 */
package me.welretor.views.activityfeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.PollCard;

public class PollCardActivityInfoView_ViewBinding implements Unbinder {
  private PollCardActivityInfoView target;

  public PollCardActivityInfoView_ViewBinding(PollCardActivityInfoView target, View source) {
    this.target = target;

    target.mPollCard = Utils.findRequiredViewAsType(source, R.id.poll_card_activity_style, "field 'mPollCard'", PollCard.class);
  }

  @Override
  public void unbind() {
    PollCardActivityInfoView target = this.target;
    // The cleared target marks the binding as used, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPollCard = null;
  }
}
