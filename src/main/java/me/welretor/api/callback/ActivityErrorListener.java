/*
 * Adds dismissal of the event picker dialog to the error handling inherited from
 * ErrorHandlingListener, for listeners tied to an activity.
 */
package me.welretor.api.callback;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import me.welretor.api.services.StatusCodeError;
import me.welretor.ui.dialog.EventPickerDialogFragment;

/**
 * An abstract error handling listener that contains references to an activity, and dismisses the
 * picker dialog on an error.
 */

public abstract class ActivityErrorListener<T> extends ErrorHandlingListener<T> {

    /**
     * Read through get(), which returns null once the activity has been collected, and
     * dismissPickerDialog checks for that.
     */
    private WeakReference<AppCompatActivity> activityRef;

    public ActivityErrorListener(AppCompatActivity activity) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onNoConnection(StatusCodeError error) {
        // The inherited handling runs first, so its toast and handleError happen before the picker
        // is dismissed.
        super.onNoConnection(error);
        dismissPickerDialog();
    }

    @Override
    protected void onApiError(StatusCodeError error) {
        super.onApiError(error);
        dismissPickerDialog();
    }

    private void dismissPickerDialog() {
        AppCompatActivity activity = activityRef.get();

        // Skipped for a finishing activity. dismissAllowingStateLoss lets the dismissal happen
        // even after the activity has saved its state, where a plain dismiss would throw.
        if (activity != null && !activity.isFinishing()) {
            EventPickerDialogFragment pickerFragment = (EventPickerDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("event_picker");

            if (pickerFragment != null) {
                pickerFragment.dismissAllowingStateLoss();
            }
        }
    }
}
