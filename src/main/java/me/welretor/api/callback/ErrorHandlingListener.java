/*
 * Routes outcomes to the two abstract handlers, handleSuccess and handleError. It adds app-wide
 * reactions on top: a no-network toast, and ApiErrorHandler processing when the context is an
 * Activity.
 */
package me.welretor.api.callback;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import me.welretor.common.ApiErrorHandler;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;

public abstract class ErrorHandlingListener<T> extends ApiResponseListener<T> {


    protected Context context;

    public ErrorHandlingListener(Context context) {
        this.context = context;
    }

    /**
     * Connection errors get handleError and a toast, but never ApiErrorHandler.
     */
    @Override
    protected void onNoConnection(StatusCodeError error) {
        super.onNoConnection(error);
        handleError(error);
        Toast.makeText(context, R.string.no_network_connection_found_, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onApiError(StatusCodeError error) {

        // handleError runs before ApiErrorHandler, and a context that is not an Activity gets only
        // handleError.
        handleError(error);

        if (context instanceof Activity) {
            ApiErrorHandler securityErrorHandler = new ApiErrorHandler((Activity) context);
            securityErrorHandler.handle(error);
        }
    }

    @Override
    protected void onSuccess(ApiResponse<T> response) {
        handleSuccess(response);
    }

    public abstract void handleSuccess(ApiResponse<T> response);

    public abstract void handleError(StatusCodeError error);
}
