/*
 * Connects ListCardView's six @BindView fields to views in an inflated layout and later releases
 * them. The constructor looks up each view by id in source and assigns it to the target's field.
 * findRequiredViewAsType throws an exception naming the field when a view is missing or has the
 * wrong type. unbind sets the same fields to null and may run only once per binding.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class ListCardView_ViewBinding implements Unbinder {
  private ListCardView target;

  public ListCardView_ViewBinding(ListCardView target, View source) {
    this.target = target;

    target.mRootLinearLayout = Utils.findRequiredViewAsType(source, R.id.list_card_view_root, "field 'mRootLinearLayout'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.list_card_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.list_card_subtitle, "field 'mSubtitle'", TextView.class);
    target.mViewAllHeader = Utils.findRequiredViewAsType(source, R.id.list_card_view_all, "field 'mViewAllHeader'", TextView.class);
    target.mListCardHeader = Utils.findRequiredViewAsType(source, R.id.list_card_header, "field 'mListCardHeader'", RelativeLayout.class);
    target.mViewAllFooter = Utils.findRequiredViewAsType(source, R.id.list_card_footer, "field 'mViewAllFooter'", TextView.class);
  }

  @Override
  public void unbind() {
    ListCardView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLinearLayout = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mViewAllHeader = null;
    target.mListCardHeader = null;
    target.mViewAllFooter = null;
  }
}
