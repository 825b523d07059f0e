/*
 * Shows a sign-in fork that offers either an emailed automatic login or a return to password
 * entry. The layouts are stacked into the base sign-in screen's two content areas. The submit
 * button stores a fresh random identifier and sends it, with the stored user name, to the API. An
 * "OK" reply finishes with RESULT_OK and an intent for the open-email screen; any other reply or a
 * network error shows a toast and keeps the screen open. The password link finishes with result
 * code 2, and back finishes with RESULT_CANCELED. Analytics record each resume of the view and
 * which choice was made.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import java.util.UUID;

import me.welretor.AppPreferences;
import me.welretor.LoginFlowTracker;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.auth.IdentityCallback;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile2;

import org.apache.commons.lang3.StringUtils;

public class AutomaticLoginActivity extends SignInBaseActivity {

    @BindView(R.id.contentSection_second)
    protected FrameLayout secondContentSection;
    @BindView(R.id.enter_password_text_view)
    protected TextView enterPassowrdTextView;
    @BindView(R.id.email_sent_message)
    protected TextView emailSentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // Both inflations must happen before the bind call below, because the bound fields are
        // looked up in the inflated views and a missing required view makes the binding throw.
        inflater.inflate(R.layout.open_email_layout, (ViewGroup)findViewById(R.id.contentSection), true);

        ((FrameLayout)findViewById(R.id.contentSection_second)).setVisibility(View.VISIBLE);

        // The second frame was made visible just above, so this layout shows beneath the first
        // one.
        inflater.inflate(R.layout.automatic_login_layout, (ViewGroup)findViewById(R.id.contentSection_second), true);
        ButterKnife.bind(this);
        // This must follow the bind call, since it sets text and listeners on the bound fields.
        setupLoginViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view metric is sent on every resume, so returning from the background counts as
        // another view.
        trackPasswordForkView();
        // Submit is re-enabled on each resume, so a tap that left the screen open can be retried.
        setSubmitEnabled(true);
    }

    @Override
    protected void setupLoginViews() {
        super.setupLoginViews();
        // contactSupport and submitButton are bound by the base class's binding, which runs before
        // this class's own fields are bound.
        layoutFullWidth(contactSupport);
        emailSentView.setText(R.string.automatic_login_message);
        submitButton.setText(R.string.automaic_login_button_text);
        submitButton.setAllCaps(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is tracked before the request is sent, so it is counted even when
                // sending fails.
                trackPasswordChoice("autoLogin");
                // The stored user name is what is sent as the email address.
                sendSupportEmail(AppPreferences.getUserName(AutomaticLoginActivity.this));
            }
        });

        enterPassowrdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The metric is sent before finishing, while the activity is still alive.
                trackPasswordChoice("enterPassword");
                // Result code 2 tells the caller to show the password entry instead
                setResult(2);
                finish();
            }
        });
    }

    @Override
    protected void trackEmailSupportClick() {
        // Records the base screen's support-email action, tagged with the "passwordFork" view so
        // it can be told apart from other sign-in screens.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("emailSupport")
                .withProperty("View", (Object) "passwordFork")
                .withProperty("InitialLogin", Boolean.valueOf(LoginFlowTracker.create(this).isInitialLogin()))
                .send();
    }


    @Override
    protected boolean isInputValid() {
        return false;
    }

    @Override
    protected String getLoginInput() {
        return null;
    }

    @Override
    protected void showLoginForm() {

    }

    @Override
    protected void onLoginSuccess(UserProfile2 user) {

    }

    @Override
    protected void onLoginError(StatusCodeError e) {

    }


    @Override
    public void onBackPressed() {
        // Back reports a cancel rather than code 2, so the caller can tell leaving from choosing
        // password entry.
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void sendSupportEmail(String email){
        // Each tap replaces the stored identifier with a new UUID. The value is then read back and
        // sent, so the server entry and the preference hold the same string; after two taps only
        // the second identifier is kept.
        AppPreferences.setAutomaticLoginIdentifier(this, UUID.randomUUID().toString());

        ApiFacade.createEntry(email, AppPreferences.getAutomaticLoginIdentifier(this),"android", new IdentityCallback<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the same message as an unexpected reply and does not
                // finish.
                Toast.makeText(AutomaticLoginActivity.this, AutomaticLoginActivity.this.getString(R.string.automatic_login_email_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                // StringUtils.equals accepts null, so a null reply falls to the error branch
                // instead of throwing.
                if(StringUtils.equals(response, "OK")){
                    // The confirmation text is formatted with the user name read again from
                    // preferences and is handed to the caller inside the result intent.
                    Intent intent = OpenEmailActivity.createIntent(AutomaticLoginActivity.this, AutomaticLoginActivity.this.getString(R.string.automatic_login_email_sent_message, AppPreferences.getUserName(AutomaticLoginActivity.this)));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(AutomaticLoginActivity.this, AutomaticLoginActivity.this.getString(R.string.automatic_login_email_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * choice is either "autoLogin" or "enterPassword", as passed by the two click listeners.
     */
    private void trackPasswordChoice(String choice) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("passwordForkChoice")
                .withProperty("InitialLogin", Boolean.valueOf(LoginFlowTracker.create(this).isInitialLogin()))
                .withProperty("PasswordChoice", (Object) choice)
                .send();
    }

    private void trackPasswordForkView() {
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("passwordFork")
                .withProperty("InitialLogin", Boolean.valueOf(LoginFlowTracker.create(this).isInitialLogin()))
                .send();
    }
}
