/*
 * Prepares a dialog with a number-only text field. Its positive button hands the typed value to
 * ApiFacade.updateStatus as a status code, so typing 503 passes 503. Cancel closes the dialog.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import me.welretor.api.ApiFacade;
import me.welretor.kcwmh.walmartevents.R;

public class NetworkErrorCodeDialogBuilder extends AlertDialog.Builder {

    public NetworkErrorCodeDialogBuilder(final Context con) {
        super(con);
        setTitle(R.string.enter_network_error_code);
        final EditText editText = new EditText(con);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        setView(editText);
        setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number input type allows only digits, but empty input or a value beyond the
                // int range is not a valid code and is ignored.
                int statusCode;
                try {
                    statusCode = Integer.valueOf(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Reached only after a successful parse, so updateStatus always gets a parsed int.
                ApiFacade.updateStatus(statusCode);
            }
        });
        setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() rather than dismiss(), so any cancel listener on the dialog
                        // also runs.
                        dialog.cancel();
                    }
                });
    }

}
