/*
 * Shows a progress message that cannot be dismissed while session notes are being exported. The
 * splash activity shows it when the picker returns a URI and removes it through dismissIfShowing
 * once the export succeeds or fails. Both show and dismissIfShowing look the dialog up by the same
 * tag, so the two stay matched.
 */
package me.welretor.ui.splashscreen.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.kcwmh.walmartevents.R;

public class ExportingSessionNotesDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("ExportingSessionNotesDialogFragment") == null) {
            ExportingSessionNotesDialog dialog = new ExportingSessionNotesDialog();
            dialog.show(fragmentManager, "ExportingSessionNotesDialogFragment");
        }
    }

    public static void dismissIfShowing(FragmentManager fragmentManager) {
        // If nothing is registered under the tag, for example when the export failed before the
        // dialog was shown, this does nothing.
        Fragment dialog = fragmentManager.findFragmentByTag("ExportingSessionNotesDialogFragment");
        if (dialog != null) {
            ((ExportingSessionNotesDialog) dialog).dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // The layout is inflated without a parent because the AlertDialog hosts it through
        // setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
        ((TextView) v.findViewById(R.id.message)).setText(R.string.exporting_session_notes);

        // Having no buttons and no way to cancel, this dialog can only be closed from code.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setCancelable(false)
                .create();
    }
}
