/*
 * Adapts one API request description to Volley. The description supplies the URL, method, body,
 * content type and headers, and its parser reads both successful and error bodies before results
 * go to its callback. Successful responses also feed a backoff store through the X-DDAPI-Backoff
 * header. ApiRequestAccessor sets the apiVersion that every request sends as a header.
 */
package me.welretor.api.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.services.StatusCodeError;
import me.welretor.util.ApiUtils;
import me.welretor.util.Logger;

/**
 * A Volley request built from an API request configuration. Responses and error bodies are parsed
 * with the configured parser and delivered to the configured callback.
 */
public class ApiRequest extends Request {

    /**
     * Package-private so that ApiRequestAccessor can set it. It stays null until set, and
     * getHeaders sends it as is.
     */
    String apiVersion;
    private me.welretor.api.impl.request.ApiRequest requestConfig;

    public ApiRequest(me.welretor.api.impl.request.ApiRequest requestConfig) {
        // The callback given to Volley here serves as its error listener. Failures reach
        // callback.onErrorResponse, while successes reach the callback through dispatchResult.
        super(requestConfig.method, requestConfig.url, requestConfig.callback);

        // setShouldCache(false) is called before inject, so the configuration applied afterwards can
        // override it.
        setShouldCache(false);

        this.requestConfig = requestConfig;

        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    public me.welretor.api.impl.request.ApiRequest getRequestConfig() {
        return requestConfig;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> headers = new HashMap<>();
		// Put first so that a same-named header in the request description replaces it through
		// putAll.
		headers.put("x-ddapi-version", apiVersion);

        if(requestConfig.headers != null) {
            headers.putAll(requestConfig.headers);
        }

		return headers;
	}

    @Override
    public String getBodyContentType() {
        return requestConfig.contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return requestConfig.body;
    }

    @Override
    protected Response<me.welretor.api.impl.request.ApiResponse> parseNetworkResponse(NetworkResponse response) {
        try {

            // Any exception from logging or parsing is caught below and turned into a ParseError.
            // Volley delivers that to the error listener instead of the success path.
            InputStream inStream = new ByteArrayInputStream(response.data);

            ApiUtils.logErrorResponse(this, response.statusCode, inStream);

            me.welretor.api.impl.request.ApiResponse result = requestConfig.parser.parseStream(inStream);

            Response<me.welretor.api.impl.request.ApiResponse> parsedResponse = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

            // Runs only after a successful parse, so a response whose body fails to parse records
            // no backoff.
            updateBackoff(response);

            return parsedResponse;
        } catch (Exception e) {

            ApiUtils.logRequestFailure(this, response, e);

            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Parses the error body into a {@link StatusCodeError} when one is present.
     *
     * @param volleyError the error retrieved from the network
     * @return the parsed error, or the passed error if it could not be parsed
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        NetworkResponse response = volleyError.networkResponse;
        if(response != null && response.data != null) {

            InputStream inStream = new ByteArrayInputStream(response.data);

            ApiUtils.logErrorResponse(this, response.statusCode, inStream);

            try {
                // A parsable error body becomes a StatusCodeError with its message and error code.
                // If parsing fails, the failure is logged and the original error is returned
                // below.
                me.welretor.api.impl.request.ApiResponse result = requestConfig.parser.parseStream(inStream);
                return new StatusCodeError(result.getMessage(), result.getErrorCode());
            } catch (Exception e) {
                ApiUtils.logRequestFailure(this, response, e);
            }
        } else {
            // Without a body only the status code is logged, and without any response the
            // exception itself is logged.
            if(response != null) {
                ApiUtils.logResponseCode(this, response.statusCode);
            } else {
                ApiUtils.logException(this, volleyError);
            }

        }

        return volleyError;
    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley passes the value built by parseNetworkResponse, so the cast holds for results
        // produced there.
        dispatchResult((me.welretor.api.impl.request.ApiResponse) response);
    }

    protected void dispatchResult(me.welretor.api.impl.request.ApiResponse response) {
        if (requestConfig.callback != null) {
            requestConfig.callback.deliverResponse(response);
        }
    }

    private void updateBackoff(NetworkResponse response) {
        Map<String,String> headers = response.headers;
        if (headers  != null) {
            try{
                String backoff = headers.get("X-DDAPI-Backoff");
                if(org.apache.commons.lang3.StringUtils.isNotEmpty(backoff)){
                    long backoffSeconds = Long.parseLong(backoff);
                    int firstQuestion = requestConfig.url.indexOf("?");
                    if(firstQuestion != -1) {
                        int nextSlash = org.apache.commons.lang3.StringUtils.ordinalIndexOf(requestConfig.url, "/", 4);
                        if(nextSlash != -1) {
                            String timeoutKey = requestConfig.url.substring(nextSlash + 1, firstQuestion);
                            WelreTorApplication.getInstance().getApiEnvironment().putLong(timeoutKey, backoffSeconds);
                        }
                    }
                }
            }catch (Exception e){
                Logger.warn(e.getMessage());
            }
        }
    }

}
