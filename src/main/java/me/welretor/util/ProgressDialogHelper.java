/*
 * Wraps an AppCompat AlertDialog built on a custom progress layout. Its setters return this, so a
 * dialog can be configured and shown in one expression. showProgress and showProgressCancelable
 * build one, set its title, message, cancelability and cancel listener, then show it. dismiss and
 * isShowing act on that dialog afterwards.
 */
package me.welretor.util;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import me.welretor.kcwmh.walmartevents.R;

public class ProgressDialogHelper {

    private AlertDialog dialog;
    private TextView messageView;

    public ProgressDialogHelper(Context context) {
        // Inflated with no parent, so the root's layout attributes are ignored and the AlertDialog
        // supplies the container.
        View dialogView = LayoutInflater.from(context) //
                .inflate(R.layout.progress_dialog, null);
        // The message view is looked up by the id com.facebook.react.R.id.message, so the layout
        // must hold a TextView with that id for setMessage to work.
        messageView = (TextView) dialogView.findViewById(com.facebook.react.R.id.message);
        dialog = new AlertDialog.Builder(context) //
                .setView(dialogView) //
                .create();
    }

    /**
     * The title goes on the dialog itself, while setMessage writes into the layout's TextView.
     */
    public ProgressDialogHelper setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public ProgressDialogHelper setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public ProgressDialogHelper setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * A null listener is accepted; showProgress passes null.
     */
    public ProgressDialogHelper setOnCancelListener(OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public ProgressDialogHelper setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public ProgressDialogHelper show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Shorthand for showProgressCancelable without a cancel listener.
     */
    public static ProgressDialogHelper showProgress(Context context,
                                                    CharSequence title, CharSequence message,
                                                    boolean cancelable) {
        return showProgressCancelable(context, title, message, cancelable, null);
    }

    public static ProgressDialogHelper showProgressCancelable(Context context,
                                                              CharSequence title, CharSequence message,
                                                              boolean cancelable, OnCancelListener onCancelListener) {
        // Every setter runs before show, so the dialog appears already configured.
        ProgressDialogHelper progressDialog = new ProgressDialogHelper(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(onCancelListener)
                .show();
        return progressDialog;
    }
}
