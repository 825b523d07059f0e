/*
 * Connects the About fragment's scroll view and its three cards to views found by id under the
 * fragment's root view, and later releases them. The constructor must receive a layout that
 * contains all four ids. unbind nulls the same four fields and works only once, because it drops
 * its reference to the fragment before clearing anything.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.InterestsCardView;

public class ProfileV2AboutFragment_ViewBinding implements Unbinder {
  private ProfileV2AboutFragment target;

  public ProfileV2AboutFragment_ViewBinding(ProfileV2AboutFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws an exception that names the field, so layout
    // and fields must stay in step.
    target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.profile_v2_about_scrollview, "field 'mObservableScrollView'", NestedScrollView.class);
    target.mCollapsableAboutWebCardView = Utils.findRequiredViewAsType(source, R.id.profile_about_collapsable_web_card, "field 'mCollapsableAboutWebCardView'", CollapsableAboutWebCardView.class);
    target.mInterestsCard = Utils.findRequiredViewAsType(source, R.id.profile_interests_card, "field 'mInterestsCard'", InterestsCardView.class);
    target.mAchievementsCard = Utils.findRequiredViewAsType(source, R.id.profile_achievements_card, "field 'mAchievementsCard'", AchievementsCard.class);
  }

  @Override
  public void unbind() {
    ProfileV2AboutFragment target = this.target;
    // A repeated unbind call ends up here, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mObservableScrollView = null;
    target.mCollapsableAboutWebCardView = null;
    target.mInterestsCard = null;
    target.mAchievementsCard = null;
  }
}
