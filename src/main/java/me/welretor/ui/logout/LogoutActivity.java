/*
 * Logout screen. Opening it starts the logout run by LogoutViewModel; once that reports back, the
 * screen finishes itself and opens either the session-timeout screen or onboarding, depending on
 * the flag in its launch intent.
 */
package me.welretor.ui.logout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.util.StickyEventClearer;
import me.welretor.util.session.SessionAware;

public class LogoutActivity extends AppCompatActivity implements Observer<Object>, SessionAware {

    public static Intent createIntent(Context context) {
        return createIntentWithTimeout(context, false);
    }

    public static Intent createIntentWithTimeout(Context context, boolean showSessionTimedOut) {
        WelreTorApplication.checkDatabaseEncryption();
        Intent intent = new Intent(context, LogoutActivity.class);
        // NEW_TASK with CLEAR_TASK starts this screen in a fresh task and drops every activity
        // already in it, so nothing is left to return to after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SHOW_SESSION_TIMEOUT_LOGGED_OUT_ACTIVITY", showSessionTimedOut);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        // ViewModelProviders hands back the same LogoutViewModel across configuration changes, so
        // logout, which runs in its constructor, starts only once per screen.
        LogoutViewModel logoutViewModel = ViewModelProviders.of(this).get(LogoutViewModel.class);
        LiveData<Object> logoutResult = logoutViewModel.getLogoutResult();
        logoutResult.observe(this, this);

        StickyEventClearer.INSTANCE.clearStickyEvents();
    }

    /**
     * The value is ignored; any emission means logout has finished.
     */
    @Override
    public void onChanged(Object nothing) {
        Intent intent = getIntent();
        boolean sessionTimeout = intent.getBooleanExtra("SHOW_SESSION_TIMEOUT_LOGGED_OUT_ACTIVITY", false);
        if (sessionTimeout) {
            openSessionTimeoutScreen();
        } else {
            openOnboardingFlow();
        }
    }

    private void openOnboardingFlow() {
        startActivity(OnBoardingFlowActivity.createIntent(this));
        finish();
        // Defaults to false when the extra is absent, keeping the system's own transition.
        if (getIntent().getBooleanExtra("EXTRA_SLIDE_ANIMATION", false)) {
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    private void openSessionTimeoutScreen() {
        Intent intent = new Intent(this, SessionTimeoutLoggedOutActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * No call to super, so Back neither finishes this screen nor interrupts the logout.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is ignored on this screen
    }
}
