/*
 * ButterKnife binding for the offer list fragment. The constructor finds the RecyclerView,
 * progress bar and empty view in source by id, throwing if one is missing or has the wrong type;
 * unbind nulls them again.
 */
package me.welretor.ui.targetedoffers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class TargetedOfferListFragment_ViewBinding implements Unbinder {
  private TargetedOfferListFragment target;

  public TargetedOfferListFragment_ViewBinding(TargetedOfferListFragment target, View source) {
    this.target = target;

    target.mTargetedOfferRecyclerView = Utils.findRequiredViewAsType(source, R.id.targetedOfferList, "field 'mTargetedOfferRecyclerView'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.base_list_progress, "field 'mLoadingView'", ProgressBar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    TargetedOfferListFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTargetedOfferRecyclerView = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
  }
}
