/*
 * Binds LeadScannerActivity's scanner view and explore button from the inflated layout and clears
 * both on unbind. Each lookup is required, so a missing view or wrong type fails with an error
 * naming the field.
 */
package me.welretor.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.ColoredButton;

/**
 * The ViewBinding for LeadScannerActivity
 *
 */
public class LeadScannerActivity_ViewBinding implements Unbinder {
  private LeadScannerActivity target;

  public LeadScannerActivity_ViewBinding(LeadScannerActivity target, View view) {
    this.target = target;

    target.mScannerView = Utils.findRequiredViewAsType(view, R.id.lead_scanner_view,
        "field 'mScannerView'", ZBarScannerView.class);
    target.mExploreLeadsButton = Utils.findRequiredViewAsType(view, R.id.explore_leads_button,
            "field 'mExploreLeadsButton'", ColoredButton.class);
  }

  @Override
  public void unbind() {
    LeadScannerActivity target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerView = null;
    target.mExploreLeadsButton = null;
  }
}
