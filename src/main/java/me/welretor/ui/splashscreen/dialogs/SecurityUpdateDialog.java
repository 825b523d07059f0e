/*
 * Tells the user that a security update must be applied and offers a single button. Pressing it
 * calls finishExport on the splash activity, which runs the view model's upgrade, and then closes
 * the dialog. The dialog cannot be cancelled, so that button is the only way forward.
 */
package me.welretor.ui.splashscreen.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.splashscreen.SplashScreenActivity;

public class SecurityUpdateDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        // Looking up the tag first keeps an existing or restored instance from being shown twice.
        if (fragmentManager.findFragmentByTag("SecurityUpdateDialogFragment") == null) {
            SecurityUpdateDialog dialog = new SecurityUpdateDialog();
            dialog.show(fragmentManager, "SecurityUpdateDialogFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.security_update_dialog_title)
                .setMessage(R.string.security_update_dialog_message)
                .setPositiveButton(R.string.security_update_dialog_action_yes, this::onUpdateClicked)
                .setCancelable(false)
                .create();
    }

    private void onUpdateClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).finishExport();
        dismiss();
    }
}
