/*
 * Asks whether to export the session notes before the upgrade runs. Yes opens the system file
 * picker through launchExportPicker. No leads to the delete confirmation through
 * showCancelNotesPrompt, whose Keep button brings this prompt back. The dialog cannot be
 * cancelled, and the tag check keeps only one instance on screen.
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

public class ExportSessionNotesDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        // A pending or restored instance under this tag means the prompt is already visible, so
        // nothing is added.
        if (fragmentManager.findFragmentByTag("ExportSessionNotesDialogFragment") == null) {
            ExportSessionNotesDialog dialog = new ExportSessionNotesDialog();
            dialog.show(fragmentManager, "ExportSessionNotesDialogFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.export_session_notes_dialog_title)
                .setMessage(R.string.export_session_notes_dialog_message)
                .setPositiveButton(R.string.export_session_notes_dialog_action_yes, this::onYesClicked)
                .setNegativeButton(R.string.export_session_notes_dialog_action_no, this::onNoClicked)
                .setCancelable(false)
                .create();
    }

    private void onYesClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).launchExportPicker();
        dismiss();
    }

    private void onNoClicked(DialogInterface dialog, int which) {
        ((SplashScreenActivity) getActivity()).showCancelNotesPrompt();
        dismiss();
    }
}
