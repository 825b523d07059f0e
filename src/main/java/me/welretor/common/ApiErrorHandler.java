/*
 * Turns an API StatusCodeError into a reaction the user sees, chosen by its status code.
 * Session-ending codes restart the app, 2000 opens profile creation and 2001 shows a guest-mode
 * alert. Any other code shows the error message as a toast.
 */
package me.welretor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.logout.LogoutError;
import me.welretor.logging.SentryLogger;
import me.welretor.ui.dialog.GuestModeAlertBuilder;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;

import org.apache.commons.lang3.StringUtils;

public class ApiErrorHandler {
    private Context context;

    public ApiErrorHandler(Activity context) {
        this.context = context;
    }

    public void handle(StatusCodeError e) {
        // Codes that end the current session
        if (e.getStatusCode() == 115 ||
                e.getStatusCode() == 117 ||
                e.getStatusCode() == 1400 ||
                e.getStatusCode() == 1406 ||
                e.getStatusCode() == 2325) {
            Toast.makeText(context, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
            // The exception is reported with the API_ERROR logout message and the original error
            // as its cause before the app restarts.
            SentryLogger.reportException(new Exception(LogoutError.API_ERROR.getMessage(), e));
            ImageUtils.restartApp();
        } else if (e.getStatusCode() == 2000) {
            Intent i = CreateProfileActivity.createIntent(context, false);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (e.getStatusCode() == 2001) {
            new GuestModeAlertBuilder(context).show();
        } else {
            // A message is shown only if it is non-empty, does not contain "peer" in any letter
            // case, and the code is not 1000. For example, code 500 with "Server busy" shows a
            // toast, while "Peer unverified" does not.
            if (StringUtils.isNotEmpty(e.getMessage()) && !e.getMessage().toLowerCase(Locale.US).contains("peer") && e.getStatusCode() != 1000) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
