/*
 * Downloads configuration for a chosen event while an event picker dialog shows progress. After
 * creation, the dialog is shown and the loader starts once the dialog reports it is visible.
 * Loader updates are observed with this activity as owner and drive the dialog's step animation,
 * its progress bar or an error exit. When the dialog signals completion, it is dismissed and the
 * activity finishes with RESULT_OK; an error or missing extras log, report and finish with
 * RESULT_CANCELED. While the session-timeout check holds, showing the dialog is skipped and
 * retried on resume.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.os.Bundle;

import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.logout.LogoutError;
import me.welretor.logging.SentryLogger;
import me.welretor.model.AppBundle;
import me.welretor.ui.dialog.EventPickerDialogFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.ReviewPromptHelper;

public class ConfigDownloadActivity extends SessionTimeoutActivity {

    /**
     * A new dialog is created whenever this is null or no longer added to the fragment manager.
     */
    private EventPickerDialogFragment eventPicker;
    private AppBundle event;
    private AppBundle previousEvent;

    private OnboardingDataLoader configLoader;
    /**
     * Set only when showEventPicker bails on a timed-out session, and cleared in onResume just
     * before the retry.
     */
    private boolean sessionTimedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionTimedOut = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both values are passed unchanged to startDownload; a missing key gives null.
            event = (AppBundle) extras.getSerializable("event");
            previousEvent = (AppBundle) extras.getSerializable("PREVIOUSLY_SELECTED_EVENT");

            configLoader = new OnboardingDataLoader(this);
            configLoader.getProgressUpdates().observe(this, progress -> handleProgress(progress));
        } else {
            Logger.logError("No event sent");
            // With no extras, configLoader is never created and the activity finishes cancelled
            // with a null cause.
            onLoadError(null);
        }
    }

    private void handleProgress(OnboardingDataLoader.ProgressUpdate progress) {
        // Null updates are ignored.
        if (progress != null) {
            switch (progress.type) {
                case PROGRESS_STEP:
                    updateStep(progress.step);
                    break;
                case PROGRESS:
                    updateProgress(progress.progress);
                    break;
                case ERROR:
                    onLoadError(progress.error);
                    break;
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The first attempt to show the dialog and start the download happens here, after onCreate
        // has set up the loader.
        shouldRedirectToLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retries only after an earlier showEventPicker call was skipped by the session-timeout
        // check and that check no longer applies.
        if (sessionTimedOut && !ReviewPromptHelper.INSTANCE.hasSessionTimedOut(this)) {
            sessionTimedOut = false;
            shouldRedirectToLogin();
        }
    }

    private void shouldRedirectToLogin() {
        // The download starts once the event picker dialog is visible
        showEventPicker(() -> runDownload());
    }

    private void runDownload() {
        // The START step is shown before the loader begins, so the dialog animates from the first
        // step.
        updateStep(OnboardingStep.START);

        configLoader.startDownload(event, previousEvent);
    }

    private void updateStep(OnboardingStep step) {
        // A null listener means a dialog recreated here never restarts the download. The null
        // check below covers a timed-out session that skipped creating any dialog.
        showEventPicker(null);

        if (eventPicker != null) {
            eventPicker.animateProgress(step.getProgress(), step.getProgressIcon());

            // The brand colour is applied only once assets have finished downloading.
            if (OnboardingStep.ASSET_DOWNLOAD_COMPLETE.equals(step)) {
                eventPicker.setBrandColor(UiUtils.getActionBarColor((Context) this));
            }
        }
    }

    private void updateProgress(float progress) {
        showEventPicker(null);

        if (eventPicker != null) {
            eventPicker.setProgress(progress);
        }
    }

    private void onLoadError(final Exception e) {
        Logger.logException("ConfigDownloadActivity", "on progress error", e);
        // The report wraps the cause under the CONFIG_DATA_ERROR message; the cause is null when
        // the extras were missing.
        SentryLogger.reportException(new Exception(LogoutError.CONFIG_DATA_ERROR.getMessage(), e));

        finishWithResult(RESULT_CANCELED);
    }

    private void finishWithResult(final int result) {
        setResult(result);
        finish();

        // Zero animations after finish make the activity close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the configuration downloads
    }

    private void isPinInvalid() {
        // The isAdded guard skips a dialog that is not attached. dismissAllowingStateLoss avoids
        // an exception when instance state has already been saved.
        if (eventPicker != null && eventPicker.isAdded()) {
            eventPicker.dismissAllowingStateLoss();
        }
    }

    private void showEventPicker(final EventPickerDialogFragment.OnEventPickerDialogVisibleListener completionListener) {
        // While the session-timeout check holds, the dialog is not shown and the flag is set.
        // onResume then retries, so the download is deferred rather than lost.
        if (ReviewPromptHelper.INSTANCE.hasSessionTimedOut(this)) {
            Logger.logInfo("ConfigDownloadActivity", "session has timed out");

            sessionTimedOut = true;
            return;
        }

        if (eventPicker == null || !eventPicker.isAdded()) {
            // The visible listener is set before showNow so it is in place when the dialog
            // appears. showNow commits at once, so later calls see isAdded as true and reuse this
            // dialog.
            eventPicker = new EventPickerDialogFragment();
            eventPicker.setVisibleListener(completionListener);
            eventPicker.showNow(getSupportFragmentManager(), "event_picker");
            eventPicker.setCompletionListener(this::createSessionTimer);
        }
    }

    /**
     * Runs when the dialog signals completion: the dialog is dismissed first, then the activity
     * finishes with RESULT_OK.
     */
    private void createSessionTimer() {
        isPinInvalid();
        finishWithResult(RESULT_OK);
    }
}
