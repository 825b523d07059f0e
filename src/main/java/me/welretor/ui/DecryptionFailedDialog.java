/*
 * Shows a non-cancellable alert saying decryption failed, whose only button calls cancelSetup on
 * the hosting EncryptionSetupActivity. showIfNeeded first looks up the fragment by tag, so
 * repeated calls do not stack a second dialog while one is attached.
 */
package me.welretor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.kcwmh.walmartevents.R;

/**
 * Displays a dialog to inform the user that the decryption process failed.
 */
public class DecryptionFailedDialog extends DialogFragment {

    /**
     * The same tag is used to show the fragment and to find it, which is what makes showIfNeeded
     * idempotent.
     */
    public static final String TAG = "s";

    public static void showIfNeeded(FragmentManager fm) {
        DecryptionFailedDialog fragment = (DecryptionFailedDialog) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new DecryptionFailedDialog();
            fragment.show(fm, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Together with setCancelable(false) on the dialog, this stops back presses and outside
        // taps from dismissing it, so OK is the only way out.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.decryption_failed_dialog_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host must be an EncryptionSetupActivity, or this cast throws
                        // ClassCastException.
                        EncryptionSetupActivity activity = (EncryptionSetupActivity) getActivity();
                        activity.cancelSetup();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
