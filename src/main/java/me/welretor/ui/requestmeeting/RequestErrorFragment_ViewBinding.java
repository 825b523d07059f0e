/*
 * Fills the four @BindView view fields of RequestErrorFragment from the inflated view and clears
 * them again on unbind.
 */
package me.welretor.ui.requestmeeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class RequestErrorFragment_ViewBinding implements Unbinder {
  private RequestErrorFragment target;

  public RequestErrorFragment_ViewBinding(RequestErrorFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.messageTitle = Utils.findRequiredViewAsType(source, R.id.messageTitle, "field 'messageTitle'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTryAgain = Utils.findRequiredViewAsType(source, R.id.try_again_option, "field 'mTryAgain'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestErrorFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTitle = null;
    target.message = null;
    target.mIcon = null;
    target.mTryAgain = null;
  }
}
