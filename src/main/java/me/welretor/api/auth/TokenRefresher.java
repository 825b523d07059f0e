/*
 * Exchanges a refresh token, or client credentials, for a new token pair, blocking the calling
 * worker thread until the server answers. refreshToken builds an AuthRequest to tokenUrl with
 * grant params taken from the store. It sends the request with an IdentityCallback wrapped around
 * a RequestFuture, waits, and saves the returned tokens. Failures caught while waiting go to
 * handleRefreshError, which logs, reports and calls ImageUtils.restartApp. setUseClientCredentials
 * and setRefreshListener affect only refresh calls made after them.
 */
package me.welretor.api.auth;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.image.ImageUtils;
import me.welretor.logging.SentryLogger;
import me.welretor.logout.LogoutError;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class TokenRefresher {

    private static final String TAG = ClassNames.getClassName(TokenRefresher.class);

    private ApiConfig apiClient;
    private CredentialStore credentialStore;
    private ApiResponseListener refreshListener;
    private boolean useClientCredentials;
    private final String tokenUrl;
    /**
     * Non-null only while a refresh is in flight; reset to null at the end of refreshToken.
     */
    private RequestFuture<Credentials> pendingFuture;

    private Response.ErrorListener errorListener = errrorResponse ->
            handleRefreshError(errrorResponse);


    public TokenRefresher(CredentialStore credentialStore, ApiConfig apiClient){
        this.credentialStore = credentialStore;
        this.apiClient = apiClient;
        // Built once from apiClient.getUserName(); a value "x" gives "x/access/tokens".
        this.tokenUrl = String.format("%s/access/tokens", apiClient.getUserName());
    }

    private static void handleRefreshError(VolleyError error){
        Logger.debug(TAG, "Something is wrong withn how we did this " + error.getMessage());
        SentryLogger.reportException(new Exception(LogoutError.REFRESH_TOKEN_ERROR.buildMessage("Logging out due to identity token refresher error"), error));
        ImageUtils.restartApp();
    }

    public void setUseClientCredentials(boolean useClientCredentials) {
        this.useClientCredentials = useClientCredentials;
    }

    public synchronized void refreshToken() {
        // The method blocks for up to 50 seconds on the future, which must not happen on the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Cannot be executed on Main thread");
        }

        // Calls are serialised, so a second call waits until the pending refresh has finished.
        if (pendingFuture != null) {
            Logger.debug("refreshToken already running");
            return;
        }
        pendingFuture = RequestFuture.newFuture();

        AuthRequest.AuthRequestBuilder<Credentials> requestBuilder = new AuthRequest.AuthRequestBuilder<>();
        addRefreshParams(requestBuilder);

        requestBuilder.setApiClient(apiClient)
                .setUrl(tokenUrl)
                .setListener(new IdentityCallback<>(pendingFuture, credentialStore, refreshListener))
                .setParser(AdminV2Service.accessTokenParser())
                .build().deliverTo(pendingFuture);

        try {
            // A null result means the refresh failed: IdentityCallback answers every error with null.
            Credentials response = pendingFuture.get(50, TimeUnit.SECONDS);
            if (response == null) {
                // Throwing here sends a failed refresh into the same catch as timeouts, so it also
                // ends in handleRefreshError.
                throw new InterruptedException("Handle hack in {@link IdentityRequestCallback#onErrorResponse} that returns null when an in-flight RequestFuture is cancelled");
            }
            Logger.debug(TAG, "Got new identity from the server");

            // If the server omits the refresh token, SharedPrefCredentialStore keeps the old one.
            credentialStore.saveCredentials(new Credentials(response.getAccessToken(), response.getRefreshToken()));
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error(TAG, e.getMessage(), e);
            VolleyError identityRefreshError = new VolleyError(e);
            errorListener.onErrorResponse(identityRefreshError);
        }

        pendingFuture = null;

    }

    public void setRefreshListener(ApiResponseListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private AuthRequest.AuthRequestBuilder<Credentials> addRefreshParams(AuthRequest.AuthRequestBuilder<Credentials> builder) {
        // Client credentials are used only when enabled and the stored refresh token is blank. For
        // example, enabled with refresh token "" sends grant_type=client_credentials; otherwise
        // grant_type=refresh_token is sent together with the stored token.
        if (useClientCredentials && org.apache.commons.lang3.StringUtils.isBlank(credentialStore.getCredentials().getRefreshToken())) {
            builder.setGrantType("client_credentials");
        } else {
            builder.setGrantType("refresh_token");
            builder.addParam("refresh_token", credentialStore.getCredentials().getRefreshToken());
        }
        return builder;
    }

    public boolean hasRefreshToken() {
        // A blank or missing refresh token gives false, and RefreshRetryPolicy then fails the
        // request with an AuthFailureError instead of refreshing.
        return org.apache.commons.lang3.StringUtils.isNotBlank(credentialStore.getCredentials().getRefreshToken());
    }

}
