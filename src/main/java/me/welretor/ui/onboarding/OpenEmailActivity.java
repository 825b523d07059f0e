package me.welretor.ui.onboarding;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import me.welretor.AppPreferences;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile2;

/**
 * Tells the user that an email with a sign-in link is on its way and opens the email app. The
 * link brings the user back to the onboarding flow; back returns RESULT_CANCELED.
 */
public class OpenEmailActivity extends SignInBaseActivity {

    private TextView emailSentView;

    /**
     * The message is optional; without it setupLoginViews falls back to the email_sent text.
     */
    public static Intent createIntent(Context context, String message) {
        Intent intent = new Intent(context, OpenEmailActivity.class);
        intent.putExtra("MESSAGE", message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base activity's contentSection before ButterKnife.bind and
        // setupLoginViews, so the views they look up already exist.
        getLayoutInflater().inflate(R.layout.open_email_layout, (ViewGroup) findViewById(R.id.contentSection), true);
        ButterKnife.bind(this);
        emailSentView = findViewById(R.id.email_sent_message);
        setupLoginViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no input to check, so the button is enabled again on every return, such as
        // coming back from the email app.
        setSubmitEnabled(true);
    }

    @Override
    protected void setupLoginViews() {
        super.setupLoginViews();
        // Started without a message (after a password reset request) the plain confirmation shows.
        String message = getIntent().getStringExtra("MESSAGE");
        if (message != null) {
            emailSentView.setText(message);
        } else {
            emailSentView.setText(R.string.email_sent);
        }
        submitButton.setText(R.string.continue_text);
        submitButton.setOnClickListener(v -> openEmailApp());
    }

    private void openEmailApp() {
        // The selector opens the main screen of an email app, not a compose screen. NEW_TASK
        // starts that app in its own task.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no email app installed the start throws, so a toast is shown and the user stays
            // on this screen.
            Toast.makeText(this, R.string.An_email_client_is_not_installed_on_this_device, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Nothing is typed here; the support email names the user the link was sent to.
     */
    @Override
    protected String getLoginInput() {
        return AppPreferences.getUserName(this);
    }

    @Override
    protected boolean isInputValid() {
        return true;
    }

    /**
     * Left empty because this screen has no form to show.
     */
    @Override
    protected void showLoginForm() {
    }

    @Override
    protected void onLoginSuccess(UserProfile2 userProfile) {
    }

    @Override
    protected void onLoginError(StatusCodeError error) {
    }
}
