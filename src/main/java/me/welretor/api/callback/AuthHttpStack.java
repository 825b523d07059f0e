/*
 * Adds a bearer token to every request before HurlStack sends it. When no token is stored and the
 * request is silent, it first fetches one with client credentials. A single TokenRefresher serves
 * all requests and takes each request's callback as its refresh listener. VolleyManager runs this
 * stack on one dispatcher thread.
 */
package me.welretor.api.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.welretor.api.auth.CredentialStore;
import me.welretor.api.auth.RefreshRetryPolicy;
import me.welretor.api.auth.TokenRefresher;
import me.welretor.api.impl.request.ApiConfig;

public class AuthHttpStack extends HurlStack {

    private CredentialStore tokenProvider;
    private final TokenRefresher authRefresher;

    public AuthHttpStack(CredentialStore tokenProvider, ApiConfig config) {
        this.tokenProvider = tokenProvider;
        this.authRefresher = new TokenRefresher(tokenProvider, config);
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

        Map<String,String> headers = new HashMap<>(additionalHeaders);

        // Every request sent through this stack must be this package's ApiRequest, or the cast
        // throws ClassCastException.
        me.welretor.api.impl.request.ApiRequest apiRequest = ((ApiRequest) request).getRequestConfig();

        if(org.apache.commons.lang3.StringUtils.isBlank(tokenProvider.getCredentials().getAccessToken()) && apiRequest.silent) {
            // The client-credentials flag is on only for this one refresh and is turned back off,
            // so later refreshes use the default mode.
            authRefresher.setUseClientCredentials(true);
            authRefresher.refreshToken();
            authRefresher.setUseClientCredentials(false);
        }

        headers.put("Authorization", "Bearer " + tokenProvider.getCredentials().getAccessToken());
        authRefresher.setRefreshListener(apiRequest.callback);

        // Only a missing policy or a DefaultRetryPolicy is replaced, so a request given any other
        // policy keeps it. The replacement carries the request's retry count, its silent flag and
        // the shared refresher.
        if(request.getRetryPolicy() == null || request.getRetryPolicy() instanceof DefaultRetryPolicy) {
            //Apply new timeout/retry count.
            request.setRetryPolicy(new RefreshRetryPolicy(50000, apiRequest.retries, 1.0F, authRefresher,
                    apiRequest.silent));
        }


        return super.executeRequest(request, headers);

    }
}
