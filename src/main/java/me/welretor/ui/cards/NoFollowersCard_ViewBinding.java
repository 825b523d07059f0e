/*
 * Finds the action button by id in source and assigns it to the card's mActionButton, throwing if
 * it is missing or of the wrong type. unbind clears the field and throws if it is called twice.
 */
package me.welretor.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.ColoredButton;

public class NoFollowersCard_ViewBinding implements Unbinder {
  private NoFollowersCard target;

  public NoFollowersCard_ViewBinding(NoFollowersCard target, View source) {
    this.target = target;

    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.card_no_followers_action_button, "field 'mActionButton'", ColoredButton.class);
  }

  @Override
  public void unbind() {
    NoFollowersCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionButton = null;
  }
}
