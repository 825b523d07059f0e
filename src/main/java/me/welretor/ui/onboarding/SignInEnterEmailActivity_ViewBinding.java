/*
 * Extends the base binding to also bind the email field, terms checkbox and privacy text. The
 * super constructor runs first, so the base fields are bound before these three. unbind clears
 * these three and then the base fields through super.unbind, and a repeated unbind throws before
 * anything is cleared.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class SignInEnterEmailActivity_ViewBinding extends SignInBaseActivity_ViewBinding {
  private SignInEnterEmailActivity target;

  public SignInEnterEmailActivity_ViewBinding(SignInEnterEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.emailAddress = Utils.findRequiredViewAsType(source, R.id.emailAddress, "field 'emailAddress'", EditText.class);
    target.tos = Utils.findRequiredViewAsType(source, R.id.tos, "field 'tos'", CheckBox.class);
    target.privacyPolicyText = Utils.findRequiredViewAsType(source, R.id.privacy_policy_textView, "field 'privacyPolicyText'", TextView.class);
  }

  @Override
  public void unbind() {
    SignInEnterEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailAddress = null;
    target.tos = null;
    target.privacyPolicyText = null;

    super.unbind();
  }
}
