/*
 * Gates app launch. It observes a view model's splash state and, for each state, either shows a
 * blocking dialog (low disk, session-notes export prompt, security update) or, on FINISHED, checks
 * for root and then for Google Play services before opening onboarding. The dialogs call back into
 * the public methods here: launchExportPicker, showCancelNotesPrompt, showSaveSessionNotesPrompt
 * and finishExport. The export picker's result starts exportSessionNotes on the view model, and
 * the exportPending flag decides whether the next export result is acted on. handledState and
 * exportPending are saved across recreation so that values the LiveData redelivers are not handled
 * twice. The activity listens on EventBus only between onStart and onStop, which is when the
 * root-detection answer can arrive.
 */
package me.welretor.ui.splashscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import me.welretor.events.FlagEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.FeatureAccess;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.splashscreen.dialogs.CancelSessionNotesDialog;
import me.welretor.ui.splashscreen.dialogs.EncryptionNotAvailableDialog;
import me.welretor.ui.splashscreen.dialogs.ExportSessionNotesDialog;
import me.welretor.ui.splashscreen.dialogs.ExportingSessionNotesDialog;
import me.welretor.ui.splashscreen.dialogs.LowDiskSpaceDialog;
import me.welretor.ui.splashscreen.dialogs.RootDetectedDialogFragment;
import me.welretor.ui.splashscreen.dialogs.SecurityUpdateDialog;
import me.welretor.util.DeviceStatus;
import me.welretor.util.Logger;
import me.welretor.util.SessionNotesExporter;
import me.welretor.util.session.SessionAware;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class SplashScreenActivity extends AppCompatActivity
        implements DialogInterface.OnCancelListener, Observer<SplashScreenViewModel.SplashState>, SessionAware {

    /**
     * Set while the Play services resolution dialog is up. Whichever of onCancel or the next
     * onPostResume runs first clears it and proceeds, so proceedToApp runs once per dialog.
     */
    private boolean awaitingPlayServices = false;
    /**
     * The last state that led to action, saved by name in onSaveInstanceState.
     */
    private SplashScreenViewModel.SplashState handledState;
    /**
     * A one-shot copy of the restored handledState, compared only against the first value observed
     * after recreation.
     */
    private SplashScreenViewModel.SplashState restoredState;
    /**
     * True from a successful picker result until an export result arrives. A result that arrives
     * while no export is pending is ignored.
     */
    private boolean exportPending;
    private SplashScreenViewModel viewModel;

    @Override
    public void onChanged(SplashScreenViewModel.SplashState splashState) {
        // After recreation the first value is the one already handled before; it is not shown twice.
        if (restoredState != null) {
            // Example: SECURITY_UPDATE was handled and the screen rotated. The LiveData redelivers
            // SECURITY_UPDATE, replay is true, and the method returns while FragmentManager
            // restores the existing dialog. restoredState is cleared either way, so a later
            // identical value is handled normally.
            boolean replay = restoredState == splashState;
            restoredState = null;
            if (replay) {
                return;
            }
        }
        handleSplashState(splashState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            // only the root of the task continues; any other instance closes itself
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        // After recreation the saved values stop the splash state from being handled a second time.
        if (savedInstanceState != null) {
            exportPending = savedInstanceState.getBoolean(SplashScreenExportPendingKey);
            String handled = savedInstanceState.getString(SplashScreenHandledStateKey);
            if (handled != null) {
                // The string was written with name(), so valueOf maps it back to the same
                // constant.
                handledState = SplashScreenViewModel.SplashState.valueOf(handled);
                restoredState = handledState;
            }
        }
        // ViewModelProviders returns the same view model across configuration changes, so its
        // LiveData still holds the last values and redelivers them to the new observers.
        viewModel = ViewModelProviders.of(this).get(SplashScreenViewModel.class);
        // Observers are attached on every creation; a recreated activity relies on the restored
        // dialogs for values that were already handled.
        viewModel.observeState().observe(this, this);
        viewModel.observeExportResult().observe(this, this::handleExportResult);
    }

    private static final String SplashScreenHandledStateKey = "SplashScreenHandledStateKey";
    private static final String SplashScreenExportPendingKey = "SplashScreenExportPendingKey";

    private void handleExportResult(Boolean successful) {
        // A null result, or one that arrives while no export is pending, does nothing. The flag is
        // cleared before any dialog work so that the same result cannot be acted on twice.
        if (successful != null && exportPending) {
            exportPending = false;
            if (successful) {
                onExportSucceeded();
            } else {
                Toast.makeText(this, getString(R.string.error_exporting_notes), Toast.LENGTH_SHORT).show();
                onExportFailed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SplashScreenExportPendingKey, exportPending);
        // When nothing has been handled yet, null is stored, so restoration leaves both
        // handledState and restoredState null.
        outState.putString(SplashScreenHandledStateKey, handledState != null ? handledState.name() : null);
    }

    private void openOnboarding() {
        final Intent intent = new Intent(this, OnBoardingFlowActivity.class);
        startActivity(intent);
        finish();
        // Zero resources turn off the transition animation between splash and onboarding.
        overridePendingTransition(0, 0);
    }

    private void proceedToApp() {
        // Continues only when FeatureAccess reports enabled. Otherwise a non-cancelable dialog
        // appears whose OK button finishes this activity.
        if (FeatureAccess.isEnabled()) {
            openOnboarding();
        } else {
            EncryptionNotAvailableDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Receives the cancel of the Play services error dialog, because this activity is passed
        // as its cancel listener in resolvePlayServicesError.
        awaitingPlayServices = false;
        proceedToApp();
    }

    // callback for after Google Play services error dialog
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The flag makes this path proceed only after a resolution dialog was shown, not on every
        // resume.
        if (awaitingPlayServices) {
            awaitingPlayServices = false;
            proceedToApp();
        }
    }

    public void handleSplashState(SplashScreenViewModel.SplashState state) {
        // WAITING means checks are still running; returning early leaves handledState as it was.
        if (state == null || state == SplashScreenViewModel.SplashState.WAITING) {
            return;
        }

        switch(state) {
            case LOW_DISK:
                LowDiskSpaceDialog.show(getSupportFragmentManager());
                break;
            case SAVE_SESSION_NOTES:
                Logger.debug("SplashScreenActivity", "Show save session notes prompt");
                showSaveSessionNotesPrompt();
                break;
            case SECURITY_UPDATE:
                Logger.debug("SplashScreenActivity", "Show security update dialog");
                SecurityUpdateDialog.show(getSupportFragmentManager());
                break;
            case FINISHED:
                // If the device is rooted, the app continues only after a FlagEvent arrives on the
                // bus: a true flag resumes at checkPlayServices and a false flag finishes the
                // activity.
                if (DeviceStatus.isRooted()) {
                    RootDetectedDialogFragment.showIfNeeded(getSupportFragmentManager());
                } else {
                    checkPlayServices();
                }
                break;
        }

        // Recorded after the matching dialog or check starts, so a recreation that follows saves
        // this state as already handled.
        handledState = state;
    }

    public void checkPlayServices() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (code) {
            case ConnectionResult.SUCCESS:
                proceedToApp();
                break;
            default:
                // Any code other than SUCCESS tries the Google resolution flow, and the app
                // continues either way.
                if (resolvePlayServicesError(code)) {
                    // if Google Play services error resolvable, we'll show the google dialog and wait for them to install/update etc.
                    awaitingPlayServices = true;
                } else {
                    // nothing we can do...
                    proceedToApp();
                }
                break;
        }
    }

    public void showSaveSessionNotesPrompt() {
        ExportSessionNotesDialog.show(getSupportFragmentManager());
    }

    public void showCancelNotesPrompt() {
        CancelSessionNotesDialog.show(getSupportFragmentManager());
    }

    private boolean resolvePlayServicesError(int code) {
        // showErrorDialogFragment returns whether the dialog was actually shown. Only a true
        // result makes the caller wait for onPostResume or onCancel; any exception is treated like
        // an unshown dialog.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(code)) {
            try {
                return GoogleApiAvailability.getInstance().showErrorDialogFragment(this, code, 9000, this);
            } catch (Exception e) {
                Logger.error("SplashScreenActivity", "Problems showing Play Services dialog");
                return false;
            }
        } else {
            Logger.warn("SplashScreenActivity", "This device is not supported.");
            Toast.makeText(this, getString(R.string.failed_to_find_google_play_services), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void launchExportPicker() {
        try {
            // If building or starting the picker fails, the user is sent back to the export prompt
            // instead of being left with no dialog.
            Intent intent = SessionNotesExporter.INSTANCE.createExportIntent(this);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_exporting_notes), Toast.LENGTH_SHORT).show();
            showSaveSessionNotesPrompt();
        }
    }

    public void finishExport() {
        viewModel.performUpgrade();
    }

    static final int REQUEST_CREATE_FILE = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == REQUEST_CREATE_FILE) {
            // A cancelled picker or a missing URI counts as a failure and reopens the export
            // prompt, so the user can retry or decline.
            if (resultCode == Activity.RESULT_OK && resultData != null && resultData.getData() != null) {
                // Set before the export starts, so handleExportResult accepts the result that
                // follows.
                exportPending = true;
                ExportingSessionNotesDialog.show(getSupportFragmentManager());
                viewModel.exportSessionNotes(resultData.getData());
            } else {
                onExportFailed();
            }
        }
    }

    /**
     * The progress dialog is dismissed before the upgrade runs on the view model.
     */
    private void onExportSucceeded() {
        ExportingSessionNotesDialog.dismissIfShowing(getSupportFragmentManager());
        finishExport();
    }

    private void onExportFailed() {
        ExportingSessionNotesDialog.dismissIfShowing(getSupportFragmentManager());
        showSaveSessionNotesPrompt();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregistering in onStop, so bus events reach this activity
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the handler start dialogs or finish the activity directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRootDetectionDialogEvent(FlagEvent event) {
        if (event.getFlag()) {
            checkPlayServices();
        } else {
            finish();
        }
    }
}
