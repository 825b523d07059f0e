/*
 * Reports low storage and ends the app flow whichever button is pressed. Dismiss only finishes the
 * host activity. On API 25 and later, a Free Space button also opens the system storage manager.
 * The dialog cannot be cancelled, and the tag check prevents duplicate copies.
 */
package me.welretor.ui.splashscreen.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.kcwmh.walmartevents.R;

public class LowDiskSpaceDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        // This cast assumes that only this class uses the "LowDiskSpaceDialog" tag.
        LowDiskSpaceDialog existingDialog = (LowDiskSpaceDialog) fragmentManager.findFragmentByTag("LowDiskSpaceDialog");
        if (existingDialog == null) {
            new LowDiskSpaceDialog().show(fragmentManager, "LowDiskSpaceDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(R.string.low_disk_space_error).setNegativeButton(R.string.Dismiss, this::onDismissClicked)
            .setTitle(R.string.Error);
        setCancelable(false);

        // StorageManager.ACTION_MANAGE_STORAGE exists only from API 25 (N_MR1), so older devices
        // get only the Dismiss button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            alertDialogBuilder.setPositiveButton(R.string.Free_Space, this::onFreeSpaceClicked);
        }

        return alertDialogBuilder.create();
    }

    private void onDismissClicked(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    private void onFreeSpaceClicked(DialogInterface dialog, int which) {
        // finish only schedules the activity to close, so the fragment is still attached and can
        // start the storage screen right afterward.
        getActivity().finish();

        Intent intent = new Intent(StorageManager.ACTION_MANAGE_STORAGE);
        startActivity(intent);
    }
}
