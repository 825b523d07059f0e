/*
 * Shows a non-cancelable progress dialog as soon as the listener is constructed. The dialog is
 * dismissed on success, API error or lost connection, with an optional success toast. Construction
 * must therefore happen where a dialog can be shown. If the window token is invalid, the failure
 * is only logged and later dismissals find no dialog.
 */
package me.welretor.api.callback;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.util.Logger;
import me.welretor.util.ProgressDialogHelper;

/**
 * A Progress Dialog listener, that will show upon a new request and be dismissed if any error occurs
 *
 */

public abstract class ProgressDialogListener<T> extends ErrorHandlingListener<T> {

    private ProgressDialogHelper progressDialog;
    private String message;
    private String successMessage;

    public ProgressDialogListener(Context context, int message) {
        super(context);
        this.context = context;

        // A resource id of 0 means no message. Any other id is resolved to its string now.
        this.message = message == 0 ? null : context.getString(message);
        showProgressDialog();
    }

    public ProgressDialogListener(Context context, int message, int successMessage) {
        super(context);
        this.context = context;

        this.message = message == 0 ? null : context.getString(message);
        // 0 leaves successMessage null, as the two-argument constructor does, and then no toast is
        // shown.
        this.successMessage = successMessage == 0 ? null : context.getString(successMessage);

        showProgressDialog();
    }

    public ProgressDialogHelper getProgressDialog() {
        return progressDialog;
    }

    /**
     * cancelable sets both back-button and outside-touch cancelling; showProgressDialog passes
     * false.
     */
    public void setProgressDialog(ProgressDialogHelper progressDialog, boolean cancelable) {
        this.progressDialog = progressDialog;
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onNoConnection(StatusCodeError error) {
        super.onNoConnection(error);
        dismissProgressDialog();
    }

    @Override
    protected void onApiError(StatusCodeError error) {
        // Dismisses before the inherited handleError and ApiErrorHandler run, whereas
        // onNoConnection dismisses after the inherited toast.
        dismissProgressDialog();
        super.onApiError(error);
    }

    @Override
    protected void onSuccess(ApiResponse<T> response) {
        // handleSuccess runs first, then the toast, then the dismissal.
        super.onSuccess(response);
        showSuccessToast();
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        try{
            this.setProgressDialog(ProgressDialogHelper.showProgress(context, "", message, true), false);
        }catch (WindowManager.BadTokenException e){
            Logger.error(getClass().getName(), "Error showing dialog!", e);
        }
    }

    private void dismissProgressDialog() {
        if (getProgressDialog() != null) {
            try {
                getProgressDialog().dismiss();
            } catch (Exception e) {
                Logger.error(getClass().getName(), "Error dismissing dialog!", e);
            }
        }
    }

    private void showSuccessToast() {
        if (successMessage != null) {
            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
