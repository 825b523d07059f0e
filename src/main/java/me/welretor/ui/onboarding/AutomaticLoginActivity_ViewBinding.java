/*
 * Connects AutomaticLoginActivity's three bound view fields to views found under the given source
 * view, after the base binding has filled in the base class's fields. Each lookup requires the id
 * to exist with the stated type, otherwise ButterKnife throws with the quoted field name in its
 * message.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class AutomaticLoginActivity_ViewBinding extends SignInBaseActivity_ViewBinding {
    /**
     * The target is kept so the binding stays tied to the activity whose fields it set.
     */
    private AutomaticLoginActivity target;

    public AutomaticLoginActivity_ViewBinding(AutomaticLoginActivity target, View source) {
        super(target, source);

        this.target = target;

        target.emailSentView = Utils.findRequiredViewAsType(source, R.id.email_sent_message, "field 'emailSentView'", TextView.class);
        target.secondContentSection = Utils.findRequiredViewAsType(source, R.id.contentSection_second, "field 'secondContentSection'", FrameLayout.class);
        target.enterPassowrdTextView = Utils.findRequiredViewAsType(source, R.id.enter_password_text_view, "field 'enterPassowrdTextView'", TextView.class);
    }
}
