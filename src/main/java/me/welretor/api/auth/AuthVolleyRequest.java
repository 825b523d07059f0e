/*
 * Adapts an AuthRequest to Volley's request lifecycle. Headers come from the ApiConfig, the
 * builder's params become form parameters, and a raw body, when set, is sent as JSON in their
 * place. The response bytes go to the request's ResponseParser. Both results and errors reach the
 * AuthRequest's IdentityCallback, which acts as Volley's error listener and, through
 * deliverResponse, as the success listener.
 */
package me.welretor.api.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.util.Map;

import me.welretor.api.impl.request.ApiConfig;
import me.welretor.util.ApiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Volley request built from an {@link AuthRequest}.
 */
public class AuthVolleyRequest<T> extends Request<T> {

    private static final String TAG = ClassNames.getClassName(TokenRefresher.class);

    private Map<String, String> headers;
    private Response.Listener<T> responseListener;
    private ApiConfig apiClient;
    private ResponseParser<T> parser;
    private AuthRequest<T> authRequest;

    public AuthVolleyRequest(AuthRequest<T> authRequest) {
        super(authRequest.method, authRequest.url, authRequest.listener);
        this.authRequest = authRequest;
        this.headers = authRequest.params;
        this.responseListener = authRequest.listener;
        this.apiClient = authRequest.apiClient;
        this.parser = authRequest.parser;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Auth headers are taken from the ApiConfig on every send. The map stored in headers holds
        // the builder's params and is returned from getParams instead.
        return apiClient.createAuthHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        if(authRequest.body != null){
            return "Application/Json";
        } else{
            // Without a raw body, Volley's default form content type applies, matching the params
            // that super.getBody encodes.
            return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if(authRequest.body != null){
            return authRequest.body;
        } else{
            return super.getBody();
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse apiResponse) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(apiResponse.data);
            ApiUtils.logErrorResponse(this, apiResponse.statusCode, bais);
            // Any exception from logging or parsing lands in the catch and becomes Response.error,
            // which Volley passes to the IdentityCallback's onErrorResponse.
            return Response.success(parser.parseStream(bais), HttpHeaderParser.parseCacheHeaders(apiResponse));
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            ApiUtils.logRequestFailure(this, apiResponse, e);
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        if(error.networkResponse == null) {
            ApiUtils.logException(this, error);
        } else {
            // An error response may carry no data; in that case a null stream is passed on.
            ByteArrayInputStream bais =null;
            if(error.networkResponse.data!=null){
                bais = new ByteArrayInputStream(error.networkResponse.data);
            }
            ApiUtils.logErrorResponse(this, error.networkResponse.statusCode, bais);
        }
        // Only logs; the error returned is the one Volley would produce anyway.
        return super.parseNetworkError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        responseListener.onResponse(response);
    }

}
