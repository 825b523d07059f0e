/*
 * Prepares an alert telling a guest to log in. The positive button restarts the app at onboarding;
 * the negative button has no listener, so it only closes the dialog.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;

public class GuestModeAlertBuilder extends AlertDialog.Builder {

    public GuestModeAlertBuilder(final Context context) {
        super(context);
        setTitle(R.string.guest_mode_alert_title);
        setMessage(R.string.guest_mode_login_dialog);
        setPositiveButton(R.string.settings_logout_confirm_yes,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ImageUtils.restartToOnboarding(context);
            }
        }).setNegativeButton(R.string.settings_logout_confirm_no, null);
    }

}
