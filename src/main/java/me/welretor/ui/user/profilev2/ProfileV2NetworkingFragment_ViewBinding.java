/*
 * Looks up the three card views by id in the inflated source and stores them in the fragment's
 * fields, failing if any view is missing or of the wrong type. unbind clears those fields and the
 * target reference, and a second call throws IllegalStateException.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;

import butterknife.Unbinder;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.ConnectionCard;
import me.welretor.ui.cards.NoFollowersCard;

public class ProfileV2NetworkingFragment_ViewBinding implements Unbinder {
  private ProfileV2NetworkingFragment target;

  public ProfileV2NetworkingFragment_ViewBinding(ProfileV2NetworkingFragment target,
      View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is absent.
    target.mFollowingCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profile_following_card, "field 'mFollowingCard'", ConnectionCard.class);
    target.mFollowersCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profile_followers_card, "field 'mFollowersCard'", ConnectionCard.class);
    target.mNoFollowersCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profile_no_followers_card, "field 'mNoFollowersCard'", NoFollowersCard.class);
  }

  @Override
  public void unbind() {
    ProfileV2NetworkingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFollowingCard = null;
    target.mFollowersCard = null;
    target.mNoFollowersCard = null;
  }
}
