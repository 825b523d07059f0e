/*
 * Turns Volley errors and parsed API responses into three hooks: onSuccess, onApiError and
 * onNoConnection.
 */
package me.welretor.api.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import me.welretor.api.ApiFacade;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;

public abstract class ApiResponseListener<T> implements Response.ErrorListener {

    /**
     * NoConnectionError is checked first and gets code 1000, and an existing StatusCodeError
     * passes through unchanged. Any other error is wrapped with its message. Timeouts, server
     * errors and 404 responses also clear ApiFacade's pending state after the hook runs. A null
     * error is ignored.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof NoConnectionError) {
            onNoConnection(new StatusCodeError(error.getMessage(), 1000));
        } else if (error instanceof StatusCodeError) {
            onApiError((StatusCodeError) error);
        } else if (error != null) {
            onApiError(new StatusCodeError(error.getMessage()));

            if (error instanceof TimeoutError || error instanceof ServerError ||
                    (error.networkResponse != null && error.networkResponse.statusCode == 404)) {
                ApiFacade.clearPending();
            }
        }
    }

    /**
     * A null response is dropped. An unsuccessful response goes to onApiError with its message and
     * code, even though it arrived on the success path.
     */
    public void deliverResponse(ApiResponse<T> response) {
        if(response == null){
            return;
        }
        if (!response.isSuccess()) {
            onApiError(new StatusCodeError(response.getMessage(), response.getErrorCode()));
        } else {
            onSuccess(response);
        }
    }

    protected abstract void onSuccess(ApiResponse<T> response);

    protected void onNoConnection(StatusCodeError error) {

    }

    protected void onApiError(StatusCodeError error) {

    }

}
