/*
 * Confirms that the user wants to drop the session notes after declining to export them. Delete
 * calls finishExport on the splash activity, which runs the upgrade without exporting. Keep
 * reopens the export prompt. The dialog cannot be cancelled, so one of these two buttons must
 * close it.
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

public class CancelSessionNotesDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        // A dialog already added under this tag, including one restored after recreation, blocks a
        // second copy.
        if (fragmentManager.findFragmentByTag("CancelSessionNotesExportConfirmationDialogFragment") == null) {
            CancelSessionNotesDialog dialog = new CancelSessionNotesDialog();
            dialog.show(fragmentManager, "CancelSessionNotesExportConfirmationDialogFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Making the fragment non-cancelable blocks the back button and outside taps, so the flow
        // cannot stop without a choice.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.cancel_export_session_notes_confirmation_dialog_title)
            .setMessage(R.string.cancel_export_session_notes_confirmation_dialog_message)
            .setPositiveButton(R.string.delete, this::onDeleteClicked)
            .setNegativeButton(R.string.cancel, this::onKeepNotesClicked)
            .setCancelable(false)
            .create();
    }

    private void onDeleteClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).finishExport();
        dismiss();
    }

    private void onKeepNotesClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).showSaveSessionNotesPrompt();
        dismiss();
    }
}
