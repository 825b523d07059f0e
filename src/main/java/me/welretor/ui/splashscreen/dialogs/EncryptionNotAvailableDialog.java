/*
 * Tells the user that the app cannot continue and finishes the host activity when OK is pressed.
 * The splash screen shows it when FeatureAccess is not enabled. Because it cannot be cancelled, OK
 * is the only way out.
 */
package me.welretor.ui.splashscreen.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.kcwmh.walmartevents.R;

public class EncryptionNotAvailableDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        // Looking up the tag first prevents a duplicate when the dialog was already shown or
        // restored.
        if (fragmentManager.findFragmentByTag("EncryptionNotAvailableDialog") == null) {
            new EncryptionNotAvailableDialog().show(fragmentManager, "EncryptionNotAvailableDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.encryption_not_available_msg)
                .setPositiveButton(android.R.string.ok, this::onOkClicked)
                .create();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        // Finishing the host activity ends the splash flow instead of going on to onboarding.
        getActivity().finish();
    }
}
