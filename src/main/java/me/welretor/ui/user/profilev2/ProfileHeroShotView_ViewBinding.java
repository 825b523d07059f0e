/*
 * Connects the hero view's image, two buttons, three text fields and LinkedIn button to views
 * found by id under a root view, and later releases them. The constructor must get an inflated
 * layout that holds every listed id. unbind nulls the same seven fields and can run only once.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

public class ProfileHeroShotView_ViewBinding implements Unbinder {
  private ProfileHeroShotView target;

  public ProfileHeroShotView_ViewBinding(ProfileHeroShotView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type, so a layout without one of these ids fails here at bind time.
    target.mUserImg = Utils.findRequiredViewAsType(source, R.id.hero_shot_img, "field 'mUserImg'", CircularPersonView.class);
    target.mFirstButton = Utils.findRequiredViewAsType(source, R.id.first_button, "field 'mFirstButton'", ColoredButton.class);
    target.mRequestMeetingButton = Utils.findRequiredViewAsType(source, R.id.request_meeting_button, "field 'mRequestMeetingButton'", ColoredButton.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.hero_shot_name, "field 'mName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.hero_shot_title, "field 'mTitle'", TextView.class);
    target.mCompany = Utils.findRequiredViewAsType(source, R.id.hero_shot_company, "field 'mCompany'", TextView.class);
    target.mLinkedin = Utils.findRequiredViewAsType(source, R.id.hero_shot_linkedin, "field 'mLinkedin'", LinkedinSocialButton.class);
  }

  @Override
  public void unbind() {
    ProfileHeroShotView target = this.target;
    // The first unbind clears the target reference, so any later call ends up here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserImg = null;
    target.mFirstButton = null;
    target.mRequestMeetingButton = null;
    target.mName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mLinkedin = null;
  }
}
