package me.welretor.ui.onboarding;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import me.welretor.fcm.PushRegistrationService;
import me.welretor.AppPreferences;
import me.welretor.SessionHolder;
import me.welretor.WelreTorApplication;
import me.welretor.ProfileFillerActivity;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.config.ConfigKey;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.login.LoginPresenter;
import me.welretor.model.AppBundle;
import me.welretor.model.UserProfile;
import me.welretor.model.UserProfile2;
import me.welretor.ui.EncryptionSetupActivity;
import me.welretor.ui.session_timeout_pin.create_pin.CreatePinActivity;
import me.welretor.ui.session_timeout_pin.verify_pin.SessionTimeoutConfirmationPinActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.LandingPageManager;
import me.welretor.util.Logger;
import me.welretor.util.ReviewPromptHelper;
import me.welretor.util.session.SessionAware;

import org.apache.commons.lang3.StringUtils;

/**
 * Drives the onboarding screens of OnboardingState: sign-in, the session timeout PIN, database
 * encryption, the event choice and its download, then the main screen. Each screen is started for
 * a result, whose outcome picks the next screen; screens after sign-in that have nothing to do are
 * skipped.
 */
public class OnBoardingFlowActivity extends AppCompatActivity implements SessionAware {

    private static final String TAG = "OnBoardingFlowActivity";

    /**
     * The screens that follow sign-in, in the order they are offered. The session timeout PIN is
     * made once the event's download has told whether the event times out.
     */
    private static final OnboardingState.Screen[] AFTER_SIGN_IN = {
            OnboardingState.Screen.ENTER_SESSION_TIMEOUT_PIN,
            OnboardingState.Screen.ENCRYPTION_SETUP,
            OnboardingState.Screen.CHOOSE_EVENT,
            OnboardingState.Screen.CONFIG_DOWNLOAD,
            OnboardingState.Screen.CREATE_SESSION_TIMEOUT_PIN,
            OnboardingState.Screen.LANDING_PAGES,
            OnboardingState.Screen.FILL_PROFILE,
            OnboardingState.Screen.OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY,
            OnboardingState.Screen.MAIN_ACTIVITY
    };

    private boolean waitingForScreen;
    private boolean signedInNow;
    private AppBundle selectedEvent;
    private AppBundle previousEvent;
    private Intent openEmailIntent;
    private String magicLinkCode;
    private LoginHandler loginHandler;

    /**
     * Starts onboarding over at sign-in.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, true);
    }

    /**
     * With resetState false the flow resumes: a user who set up the app before goes through
     * decryption, anyone else through sign-in.
     */
    public static Intent createIntent(Context context, boolean resetState) {
        Intent intent = new Intent(context, OnBoardingFlowActivity.class);
        intent.putExtra("RESET_STATE", resetState);
        return intent;
    }

    /**
     * Leaves the current event for the event choice; the screens of the current event close.
     */
    public static void startSwitchEvent(Context context) {
        OnboardingState.setState(OnboardingState.Screen.CHOOSE_EVENT);
        Intent intent = new Intent(context, OnBoardingFlowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginHandler = new LoginHandler(this);
        loginHandler.setListener(new LoginPresenter.LoginCallback() {
            @Override
            public void onSuccess(UserProfile2 user) {
                loginHandler.saveUser(user);
                onSignedIn();
            }

            @Override
            public void onFailure(String identifier, StatusCodeError error) {
                Toast.makeText(OnBoardingFlowActivity.this, R.string.unable_to_login, Toast.LENGTH_SHORT).show();
                showScreen(OnboardingState.Screen.REQUEST_AUTOMATIC_LOGIN_EMAIL);
            }
        });

        if (savedInstanceState != null) {
            waitingForScreen = savedInstanceState.getBoolean("waitingForScreen");
            signedInNow = savedInstanceState.getBoolean("signedInNow");
            selectedEvent = (AppBundle) savedInstanceState.getSerializable("selectedEvent");
            previousEvent = (AppBundle) savedInstanceState.getSerializable("previousEvent");
            openEmailIntent = savedInstanceState.getParcelable("openEmailIntent");
            magicLinkCode = savedInstanceState.getString("magicLinkCode");
            // A screen still running delivers its result here; otherwise the current one is shown
            // again.
            if (!waitingForScreen) {
                showScreen(OnboardingState.getState());
            }
            return;
        }

        OnboardingState.Screen state = OnboardingState.getState();
        if (getIntent().getBooleanExtra("RESET_STATE", false)) {
            OnboardingState.resetState(this);
        } else if (state != OnboardingState.Screen.CHOOSE_EVENT) {
            // Only the event choice is asked for from outside (switching events, deep links).
            OnboardingState.resumeState(this);
        }

        if (!handleMagicLink(getIntent())) {
            startAt(OnboardingState.getState());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleMagicLink(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waitingForScreen", waitingForScreen);
        outState.putBoolean("signedInNow", signedInNow);
        outState.putSerializable("selectedEvent", selectedEvent);
        outState.putSerializable("previousEvent", previousEvent);
        outState.putParcelable("openEmailIntent", openEmailIntent);
        outState.putString("magicLinkCode", magicLinkCode);
    }

    /**
     * The link of the automatic login email opens the app with a code, which signs the user in.
     */
    private boolean handleMagicLink(Intent intent) {
        Uri data = intent.getData();
        String code = data != null ? data.getQueryParameter("code") : null;
        if (StringUtils.isBlank(code)) {
            return false;
        }
        magicLinkCode = code;
        finishActivity(OnboardingState.Screen.AUTOMATIC_LOGIN_OPEN_EMAIL.ordinal());
        showScreen(OnboardingState.Screen.AUTOMATIC_LOGIN_AUTHENTICATION);
        return true;
    }

    /**
     * Decryption is the first screen only while the databases are locked.
     */
    private void startAt(OnboardingState.Screen screen) {
        if (screen == OnboardingState.Screen.ENCRYPTION_SETUP && !isNeeded(screen)) {
            continueAfter(screen);
        } else {
            showScreen(screen);
        }
    }

    private OnboardingState.Screen getSignInScreen() {
        return getResources().getBoolean(R.bool.sso_login_enabled)
                ? OnboardingState.Screen.SSO_LOGIN : OnboardingState.Screen.ENTER_EMAIL;
    }

    private void showScreen(OnboardingState.Screen screen) {
        Logger.debug(TAG, "screen " + screen);
        OnboardingState.setState(screen);
        switch (screen) {
            case ENTER_EMAIL:
                // Whoever signs in now replaces the user of an earlier sign-in.
                AppPreferences.clearGlobalUser(this);
                startScreen(screen, new Intent(this, SignInEnterEmailActivity.class));
                break;
            case SSO_LOGIN:
                startScreen(screen, new Intent(this, SSOLoginActivity.class));
                break;
            case REQUEST_AUTOMATIC_LOGIN_EMAIL:
                startScreen(screen, new Intent(this, AutomaticLoginActivity.class));
                break;
            case AUTOMATIC_LOGIN_OPEN_EMAIL:
                Intent intent = openEmailIntent != null ? openEmailIntent : OpenEmailActivity.createIntent(this,
                        getString(R.string.automatic_login_email_sent_message, AppPreferences.getUserName(this)));
                startScreen(screen, intent);
                break;
            case AUTOMATIC_LOGIN_AUTHENTICATION:
                loginHandler.identityService.resetPassword(magicLinkCode, AppPreferences.getAutomaticLoginIdentifier(this));
                break;
            case ENTER_PASSWORD:
                startScreen(screen, new Intent(this, SignInEnterPasswordActivity.class));
                break;
            case CREATE_SESSION_TIMEOUT_PIN:
                startScreen(screen, new Intent(this, CreatePinActivity.class));
                break;
            case ENTER_SESSION_TIMEOUT_PIN:
                startScreen(screen, SessionTimeoutConfirmationPinActivity.Companion.newIntent(this));
                break;
            case ENCRYPTION_SETUP:
                startScreen(screen, new Intent(this, EncryptionSetupActivity.class));
                break;
            case CHOOSE_EVENT:
                loadEvents();
                break;
            case CONFIG_DOWNLOAD:
                Intent download = new Intent(this, ConfigDownloadActivity.class);
                download.putExtra("event", selectedEvent != null ? selectedEvent : SessionHolder.getInstance(this).getSession());
                download.putExtra("PREVIOUSLY_SELECTED_EVENT", previousEvent);
                startScreen(screen, download);
                break;
            case LANDING_PAGES:
                startScreen(screen, new Intent(this, LandingPagesActivity.class));
                break;
            case FILL_PROFILE:
                startScreen(screen, ProfileFillerActivity.createIntent(this));
                break;
            case OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY:
                startScreen(screen, new Intent(this, OfflineFileDownloadPermissionActivity.class));
                break;
            case MAIN_ACTIVITY:
                finishOnboarding();
                break;
        }
    }

    private void startScreen(OnboardingState.Screen screen, Intent intent) {
        waitingForScreen = true;
        startActivityForResult(intent, screen.ordinal());
    }

    /**
     * Whether a screen after sign-in has something to do.
     */
    private boolean isNeeded(OnboardingState.Screen screen) {
        switch (screen) {
            case CREATE_SESSION_TIMEOUT_PIN:
                return AppPreferences.hasSessionTimeout(this)
                        && StringUtils.isBlank(AppPreferences.getSessionTimeoutPin(this));
            case ENTER_SESSION_TIMEOUT_PIN:
                return StringUtils.isNotBlank(AppPreferences.getSessionTimeoutPin(this))
                        && ReviewPromptHelper.INSTANCE.hasSessionTimedOut(this);
            case ENCRYPTION_SETUP:
                return !WelreTorApplication.isDatabaseReady();
            case CHOOSE_EVENT:
                // A new sign-in picks its event from the list the server has for that user.
                return signedInNow || StringUtils.isEmpty(SessionHolder.getInstance(this).getSession().getId());
            case CONFIG_DOWNLOAD:
                return selectedEvent != null || !AppPreferences.isConfigDownloaded(this);
            case LANDING_PAGES:
                return LandingPageManager.INST.hasUnpresentedLandingPages(this);
            case FILL_PROFILE:
                UserProfile user = AppPreferences.getCurrentUser(this);
                return user != null && !user.isProfileSetup();
            case OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY:
                return CloudConfigFileManager.getBooleanOrDefault(this, ConfigKey.ENABLE_OFFLINE_FILES_DOWNLOAD, false)
                        && !AppPreferences.hasSeenOfflineDownloadScreen(this);
            default:
                return true;
        }
    }

    /**
     * Shows the first screen after the given one that has something to do; a sign-in screen
     * continues with the first screen after sign-in.
     */
    private void continueAfter(OnboardingState.Screen done) {
        boolean passed = done == null;
        for (OnboardingState.Screen screen : AFTER_SIGN_IN) {
            if (screen == done) {
                passed = true;
                continue;
            }
            if (passed && isNeeded(screen)) {
                showScreen(screen);
                return;
            }
        }
        showScreen(OnboardingState.Screen.MAIN_ACTIVITY);
    }

    private void onSignedIn() {
        signedInNow = true;
        // signing in is the user's latest interaction: the session timeout counts from here
        AppPreferences.updateLastUserInteractionTime(this);
        continueAfter(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode < 0 || requestCode >= OnboardingState.Screen.values().length) {
            return;
        }
        waitingForScreen = false;
        OnboardingState.Screen screen = OnboardingState.Screen.values()[requestCode];
        switch (screen) {
            case ENTER_EMAIL:
                if (resultCode != RESULT_OK) {
                    finish();
                } else if (AppPreferences.getGlobalUser(this) != null) {
                    onSignedIn();
                } else {
                    // The email is known but needs a password or an automatic login email.
                    showScreen(ImageUtils.isAutomaticLoginEnabled(this)
                            ? OnboardingState.Screen.REQUEST_AUTOMATIC_LOGIN_EMAIL
                            : OnboardingState.Screen.ENTER_PASSWORD);
                }
                break;
            case SSO_LOGIN:
                if (resultCode == RESULT_OK) {
                    onSignedIn();
                } else {
                    finish();
                }
                break;
            case REQUEST_AUTOMATIC_LOGIN_EMAIL:
                if (resultCode == RESULT_OK) {
                    openEmailIntent = data;
                    showScreen(OnboardingState.Screen.AUTOMATIC_LOGIN_OPEN_EMAIL);
                } else if (resultCode == 2) {
                    showScreen(OnboardingState.Screen.ENTER_PASSWORD);
                } else {
                    showScreen(getSignInScreen());
                }
                break;
            case AUTOMATIC_LOGIN_OPEN_EMAIL:
                // Left without the link: the choice between the email and a password comes back.
                if (OnboardingState.getState() == OnboardingState.Screen.AUTOMATIC_LOGIN_OPEN_EMAIL) {
                    showScreen(OnboardingState.Screen.REQUEST_AUTOMATIC_LOGIN_EMAIL);
                }
                break;
            case ENTER_PASSWORD:
                if (resultCode == RESULT_OK) {
                    onSignedIn();
                } else {
                    showScreen(ImageUtils.isAutomaticLoginEnabled(this)
                            ? OnboardingState.Screen.REQUEST_AUTOMATIC_LOGIN_EMAIL
                            : getSignInScreen());
                }
                break;
            case CREATE_SESSION_TIMEOUT_PIN:
                if (resultCode == RESULT_OK) {
                    continueAfter(screen);
                } else {
                    // Logging out from the PIN screen goes back to sign-in.
                    showScreen(getSignInScreen());
                }
                break;
            case ENCRYPTION_SETUP:
                if (resultCode != RESULT_OK) {
                    // The key no longer opens the databases (DecryptionFailedDialog): they go,
                    // and the user's data with them, as at logout; the next start is at sign-in.
                    deleteDatabase("Flock_DB");
                    deleteDatabase("DDSquidDatabase.db");
                    WelreTorApplication.clearUserData(this);
                    AppPreferences.setGotoDecryption(this, false);
                    finish();
                    break;
                }
                AppPreferences.setGotoDecryption(this, true);
                WelreTorApplication.getInstance().initialize();
                if (getIntent().getBooleanExtra("DECRYPT_APP_REQUEST", false)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    continueAfter(screen);
                }
                break;
            case CONFIG_DOWNLOAD:
                if (resultCode == RESULT_OK) {
                    selectedEvent = null;
                    previousEvent = null;
                    continueAfter(screen);
                } else {
                    ConfigDownloadErrorDialogFragment.Companion.show(getSupportFragmentManager());
                    showScreen(OnboardingState.Screen.CHOOSE_EVENT);
                }
                break;
            case ENTER_SESSION_TIMEOUT_PIN:
                if (resultCode == RESULT_OK) {
                    continueAfter(screen);
                } else {
                    finish();
                }
                break;
            default:
                continueAfter(screen);
                break;
        }
    }

    private void loadEvents() {
        ApiFacade.loadSessions(new ProgressDialogListener<List<AppBundle>>(this, 0) {
            @Override
            public void handleSuccess(ApiResponse<List<AppBundle>> response) {
                showEvents(response.getValue());
            }

            @Override
            public void handleError(StatusCodeError error) {
                Logger.error(TAG, "Problems loading the events", error);
                Toast.makeText(OnBoardingFlowActivity.this, R.string.unable_to_get_data, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * A single event is taken at once; several are offered in a list.
     */
    private void showEvents(final List<AppBundle> events) {
        if (isFinishing()) {
            return;
        }
        if (events == null || events.isEmpty()) {
            Toast.makeText(this, R.string.unable_to_get_data, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (events.size() == 1) {
            onEventChosen(events.get(0));
            return;
        }
        String[] names = new String[events.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = events.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> onEventChosen(events.get(which)))
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void onEventChosen(AppBundle event) {
        AppBundle current = SessionHolder.getInstance(this).getSession();
        previousEvent = current != null && StringUtils.isNotEmpty(current.getId()) ? current : null;
        selectedEvent = event;
        continueAfter(OnboardingState.Screen.CHOOSE_EVENT);
    }

    /**
     * Opens the main screen, or sends the notification or result onboarding was started for.
     */
    private void finishOnboarding() {
        // The user is in the event now: the device registers for its push messages.
        PushRegistrationService.Launcher.enqueue(this);
        PendingIntent pendingIntent = getIntent().getParcelableExtra("PUSH_NOTIFICATION_INTENT_ARG");
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                ImageUtils.startMainTab(this);
            }
        } else if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            ImageUtils.startMainTab(this);
        }
        finish();
    }
}
