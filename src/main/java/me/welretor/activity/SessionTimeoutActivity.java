/*
 * Base activity that keeps a session listener in step with the stored session-timeout preference,
 * using a SessionTimeoutManager when it is on and a NoOpSessionListener when it is off. Every
 * touch and key dispatch goes through the listener, and the pause and resume lifecycle drives it.
 * A timeout signal, either a Label event on the bus or the review helper reporting an expired
 * session on resume, leads to the PIN confirmation screen, or to a reported logout when no PIN is
 * stored. onCreate may instead restart to onboarding and set redirecting, which subclasses read
 * through isRedirecting.
 */
package me.welretor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import me.welretor.AppConstants;
import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.events.Label;
import me.welretor.events.StickyFlagEvent;
import me.welretor.image.ImageUtils;
import me.welretor.logging.SentryLogger;
import me.welretor.logout.LogoutError;
import me.welretor.ui.logout.LogoutActivity;
import me.welretor.ui.session_timeout_pin.verify_pin.SessionTimeoutConfirmationPinActivity;
import me.welretor.util.Logger;
import me.welretor.util.ReviewPromptHelper;
import me.welretor.util.StickyEventClearer;
import me.welretor.util.prefs.DdSharedPreferences;
import me.welretor.util.session.NoOpSessionListener;
import me.welretor.util.session.SessionListener;
import me.welretor.util.session.SessionTimeoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity that handles session timeouts.
 */
public abstract class SessionTimeoutActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built at the start of onCreate and replaced in onSharedPreferenceChanged; the dispatch
     * overrides call it without a null check, so it must exist before the first event arrives.
     */
    private SessionListener sessionTimer;
    /**
     * resumed is true between onResume and onPause and decides whether a replacement timer gets
     * onStop; redirecting is set only on the onboarding path of onCreate.
     */
    private boolean resumed, redirecting;
    /**
     * Overwritten by every createSessionTimer call, so afterwards it always matches the kind of
     * listener held in sessionTimer.
     */
    private boolean timeoutEnabled = AppConstants.strictModeEnabled;

    /**
     * Delivered on the main thread, which the PIN and logout paths need because they start
     * activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        handleSessionTimeout();
    }

    /**
     * Pause the session timer
     */
    public void pauseSessionTimer() {
        // Forwards to the listener's onResume, the same call an outgoing timer receives in
        // onSharedPreferenceChanged.
        sessionTimer.onResume();
    }

    /**
     * Resumes the session timer
     */
    public void resumeSessionTimer() {
        // Forwards to the listener's onStop, matching what a new timer receives when the
        // preference changes while resumed.
        sessionTimer.onStop();
    }

    /**
     * Handles session timeouts.
     */
    public final void handleSessionTimeout() {
        // If a PIN is set, verify it
        requestPinVerification();
    }

    protected void requestPinVerification() {
        // isNotBlank treats a null, empty or whitespace-only PIN as no PIN, which sends the user
        // straight to logout.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(AppPreferences.getSessionTimeoutPin(this))) {
            Intent intent = SessionTimeoutConfirmationPinActivity.Companion.newIntent(this);
            startActivityForResult(intent, 500);
        } else {
            logoutWithReason(LogoutError.SESSION_TIMEOUT_WITHOUT_PIN.getMessage());
        }
    }

    private void logoutWithReason(String error) {
        // The exception only carries the reason to SentryLogger and is not thrown; the logout
        // intent is built with its timeout flag set.
        SentryLogger.reportException(new Exception(error));
        startActivity(LogoutActivity.createIntentWithTimeout(SessionTimeoutActivity.this, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the redirect check so the listener is non-null on both paths.
        sessionTimer = createSessionTimer();

        if (shouldRedirectToLogin()) {
            ImageUtils.restartToOnboarding(this);
            redirecting = true;
            super.onCreate(null); // saved state is not restored while redirecting
            return;
        }
        super.onCreate(savedInstanceState);
        if (DdSharedPreferences.isEnabled()) {
            DdSharedPreferences.getPrefs(this, "STATE").registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Example: database ready, a MainTabActivity with a stored user id but a null current user, so
     * hasKnownGoodUser is false and the method redirects. Other activities redirect only when the
     * database is not ready.
     */
    private boolean shouldRedirectToLogin() {
        final boolean isDatabaseReady = WelreTorApplication.isDatabaseReady();
        final boolean hasKnownGoodUser, isOnboarding;
        if (!(this instanceof MainTabActivity)) {
            isOnboarding = false;
        } else {
            hasKnownGoodUser = AppPreferences.hasUserId(this) && AppPreferences.getCurrentUser(this) != null;
            isOnboarding = !hasKnownGoodUser;
        }

        return !isDatabaseReady || isOnboarding;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Checked first and only once per resume, because isPinInvalid clears the sticky events it
        // reads.
        if (isPinInvalid()) {
            logoutWithReason(LogoutError.SESSION_TIMEOUT_INVALID_PIN.getMessage());
        } else if (ReviewPromptHelper.INSTANCE.hasSessionTimedOut(this)) {
            handleSessionTimeout();
        } else {
            // If we don't need to launch the PIN Dialog. Resume the session timer
            resumeSessionTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        pauseSessionTimer();
    }

    private boolean isPinInvalid() {
        final EventBus bus = EventBus.getDefault();
        StickyFlagEvent stickyEvent = bus.getStickyEvent(StickyFlagEvent.class);

        boolean isPinInvalid = false;

        // No sticky event means not invalid; a false flag means invalid. The clear runs whenever
        // an event was found, so one result is reported only once.
        if (stickyEvent != null) {
            isPinInvalid = !stickyEvent.getFlag();
            StickyEventClearer.INSTANCE.clearStickyEvents();
        }
        return isPinInvalid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DdSharedPreferences.isEnabled()) {
            DdSharedPreferences.getPrefs(this, "STATE").unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("hasSessionTimeout".equals(key)) {
            // Reacts only when the stored value differs from the current listener kind. Example:
            // off to on, so the NoOp gets onResume, a SessionTimeoutManager replaces it and gets
            // onStop if the activity is in front.
            if (AppPreferences.hasSessionTimeout(this) != timeoutEnabled) {
                sessionTimer.onResume();
                sessionTimer = createSessionTimer();
                if (resumed) {
                    sessionTimer.onStop();
                }
            }
        }
    }

    private SessionListener createSessionTimer() {
        // Side effect: updates timeoutEnabled to the value the returned listener was chosen by.
        timeoutEnabled = AppPreferences.hasSessionTimeout(this);
        Logger.debug("SessionTimeout: " + (timeoutEnabled ? "Enabled" : "Disabled"));

        return timeoutEnabled ?
                new SessionTimeoutManager(this) :
                new NoOpSessionListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before normal dispatch, whether or not a view consumes it.
        sessionTimer.onPause();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        sessionTimer.onPause();
        return super.dispatchKeyEvent(event);
    }

    protected boolean isRedirecting() {
        return redirecting;
    }

}
