/*
 * Sits between Volley and a caller's listener. A success is passed through unchanged, and every
 * error ends with the listener receiving null. An error is classified by reading its response body
 * as a map and checking the "error" entry. A rejection first cancels the listener when it is a
 * Future, then wipes the stored and cached credentials, then reports a StatusCodeError to the
 * optional error listener.
 */
package me.welretor.api.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.Future;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class IdentityCallback<T> implements Response.ErrorListener, Response.Listener<T> {

    private static final String TAG = ClassNames.getClassName(IdentityCallback.class);

    private Response.Listener<T> responseListener;
    private CredentialStore credentialStore;
    private ApiResponseListener errorListener;

    /**
     * With this constructor every listener and the store are null, so callbacks do nothing beyond
     * logging.
     */
    public IdentityCallback() {
        super();
    }

    public IdentityCallback(Response.Listener<T> responseListener, CredentialStore credentialStore, ApiResponseListener errorListener) {
        this.responseListener = responseListener;
        this.credentialStore = credentialStore;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only grant or request rejections clear the credentials. Any other error is logged and the
        // response listener is given a null result.
        if (isAuthError(error)) {
            // When the listener is a Future, as TokenRefresher's pending RequestFuture is, it is
            // cancelled before the null result is delivered.
            if ((responseListener) instanceof Future) {
                ((Future) (responseListener)).cancel(true);
            }
            if (credentialStore != null) {
                credentialStore.clearCredentials();
                // clearCredentials empties only the preferences, so the static in-memory cache
                // must be dropped separately.
                SharedPrefCredentialStore.clearCache();
            }

            if (errorListener != null) {
                errorListener.onErrorResponse(new StatusCodeError("Error", 2325));
            }

            if (responseListener != null){
                responseListener.onResponse(null);
            }

        } else {
            Logger.debug(TAG, "Something is wrong with how we did this " + error.getMessage());
            if (responseListener != null) {
                responseListener.onResponse(null);
            }
        }
    }

    @Override
    public void onResponse(T response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    private boolean isAuthError(VolleyError error) {
        boolean hasError = false;
        // An error with no HTTP response never counts as an auth error.
        if (error.networkResponse == null) {
            return false;
        }

        try {
            String errorCode = (String) ImageUtils.bytesToStringMap(error.networkResponse.data).get("error");

            // The comparison ignores case, and a missing entry gives null. So
            // {"error":"INVALID_GRANT"} is true, while {} or {"error":"invalid_client"} is false.
            if("invalid_grant".equalsIgnoreCase(errorCode) ||
                    "invalid_request".equalsIgnoreCase(errorCode)){
                hasError = true;
            }
        }  catch (com.google.gson.JsonSyntaxException e) {
            Logger.debug("Problems parsing Refresh Response for data " + new String(error.networkResponse.data), e);
        }
        return hasError;
    }

}
