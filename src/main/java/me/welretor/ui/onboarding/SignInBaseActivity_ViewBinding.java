/*
 * Binds the five view fields of SignInBaseActivity from a source view and clears them again on
 * unbind, following ButterKnife's binding pattern. The findRequired lookups throw when a required
 * id is missing from the layout, so every bound id must exist in the inflated views.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class SignInBaseActivity_ViewBinding implements Unbinder {
  private SignInBaseActivity target;

  public SignInBaseActivity_ViewBinding(SignInBaseActivity target, View source) {
    this.target = target;

    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submit_button, "field 'submitButton'", Button.class);
    target.contactSupport = Utils.findRequiredViewAsType(source, R.id.contact_support, "field 'contactSupport'", TextView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", ViewGroup.class);
    target.eventLogo = Utils.findRequiredView(source, R.id.event_logo, "field 'eventLogo'");
  }

  @Override
  public void unbind() {
    SignInBaseActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitButton = null;
    target.contactSupport = null;
    target.errorMessage = null;
    target.topContainer = null;
    target.eventLogo = null;
  }
}
