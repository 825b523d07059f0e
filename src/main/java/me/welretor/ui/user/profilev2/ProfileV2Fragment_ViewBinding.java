/*
 * Connects the profile fragment's view pager, hero view, tab strip, dummy toolbar, collapsing
 * container and app bar to views found by id under the fragment's root view, and later releases
 * them. The constructor must get a layout holding all six ids, or binding fails. unbind nulls the
 * same six fields and works only once, because the target reference is cleared before the fields.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import me.welretor.kcwmh.walmartevents.R;

public class ProfileV2Fragment_ViewBinding implements Unbinder {
  private ProfileV2Fragment target;

  public ProfileV2Fragment_ViewBinding(ProfileV2Fragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if its id is absent or the view has another
    // type.
    target.mUserViewPager = Utils.findRequiredViewAsType(source, R.id.user_profile_v2_view_pager, "field 'mUserViewPager'", ViewPager.class);
    target.mHeroShotContainer = Utils.findRequiredViewAsType(source, R.id.profile_v2_hero_layout, "field 'mHeroShotContainer'", ProfileHeroShotView.class);
    target.mProfileTabLayout = Utils.findRequiredViewAsType(source, R.id.profile_tab_layout, "field 'mProfileTabLayout'", TabLayout.class);
    target.mDummyToolbar = Utils.findRequiredViewAsType(source, R.id.dummy_toolbar, "field 'mDummyToolbar'", Toolbar.class);
    target.mParallaxContainer = Utils.findRequiredViewAsType(source, R.id.parallaxContainer, "field 'mParallaxContainer'", CollapsingToolbarLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.htab_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    ProfileV2Fragment target = this.target;
    // The first unbind sets the target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserViewPager = null;
    target.mHeroShotContainer = null;
    target.mProfileTabLayout = null;
    target.mDummyToolbar = null;
    target.mParallaxContainer = null;
    target.mAppBarLayout = null;
  }
}
