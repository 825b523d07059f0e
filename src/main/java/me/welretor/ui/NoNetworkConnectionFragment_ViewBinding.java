/*
 * Binds NoNetworkConnectionFragment's banner layout and message text from its inflated view and
 * nulls both on unbind. Each lookup is required, so a missing view or wrong type fails binding
 * with an error naming the field.
 */
package me.welretor.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

/**
 * The ViewBinding for NoNetworkConnectionFragment
 *
 */
public class NoNetworkConnectionFragment_ViewBinding implements Unbinder {
  private NoNetworkConnectionFragment target;

  public NoNetworkConnectionFragment_ViewBinding(NoNetworkConnectionFragment target, View view) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(view,
        R.id.no_connection_parent_layout, "field 'mContainer'", LinearLayout.class);
    target.mErrorMessageTextView = Utils.findRequiredViewAsType(view,
        R.id.no_connection_message_textview, "field 'mErrorMessageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    NoNetworkConnectionFragment target = this.target;
    // Unbinding twice throws, because the first call clears target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mErrorMessageTextView = null;
  }
}
