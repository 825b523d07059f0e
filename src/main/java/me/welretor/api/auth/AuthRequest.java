/*
 * Describes one authenticated call and sends it through Volley. A caller fills an
 * AuthRequestBuilder with the URL, grant and other params, an optional body, a parser, a callback,
 * the API config and the HTTP method. It then calls build, then either toVolleyRequest or
 * deliverTo. Either one wraps the request in an AuthVolleyRequest and adds it to a single queue
 * shared by every AuthRequest in the process. Fields are final, but params is the builder's own
 * map, so later builder calls still change it.
 */
package me.welretor.api.auth;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.util.Logger;

public class AuthRequest<V> {

    public final Map<String, String> params;
    public final String url;
    public final IdentityCallback<V> listener;
    public final ApiConfig apiClient;
    public final byte[] body;
    public final ResponseParser<V> parser;
    public final int method;

    private static RequestQueue sQueue;

    /**
     * Creates the queue on first use; synchronized so that concurrent first calls create only one.
     * WelreTorApplication.getInstance() must be available by then.
     */
    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(WelreTorApplication.getInstance());
        }
        return sQueue;
    }

    private AuthRequest(final AuthRequestBuilder<V> builder) {
        this.params = builder.params;
        this.url = builder.url;
        this.listener = builder.listener;
        this.apiClient = builder.apiClient;
        this.body = builder.body;
        this.parser = builder.parser;
        this.method = builder.method;
    }

    /**
     * This call enqueues the request. Each call sends it again, and the value returned is the
     * queued request.
     */
    public Request<V> toVolleyRequest() {
        return queue().add(new AuthVolleyRequest<>(this));
    }

    /**
     * Enqueues the request and links the future to it. The future gets a result only through the
     * listener set on the builder, as TokenRefresher does by wrapping it in an IdentityCallback.
     */
    public void deliverTo(RequestFuture<V> future) {
        future.setRequest(toVolleyRequest());
    }

    public static class AuthRequestBuilder<V> {

        private Map<String, String> params = new HashMap<>();
        private String url;
        private IdentityCallback<V> listener;
        private ApiConfig apiClient;
        private byte[] body = null;
        private ResponseParser<V> parser;
        /**
         * POST unless setMethod is called.
         */
        private int method = Request.Method.POST;

        public AuthRequestBuilder<V> setGrantType(String grantType) {
            this.params.put("grant_type", grantType);
            return this;
        }

        public AuthRequestBuilder<V> addParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public AuthRequestBuilder<V> setApiClient(ApiConfig apiClient) {
            this.apiClient = apiClient;
            return this;
        }

        public AuthRequestBuilder<V> setBody(String body) {
            try {
                // Every Java platform supports UTF-8, so the catch should not run; if it did, body
                // would keep its previous value.
                this.body = body.getBytes("utf-8");
            } catch (final UnsupportedEncodingException e) {
                Logger.error(Logger.DEFAULT_TAG, "Unsupported Encoding while trying to get the bytes of " + body);
            }
            return this;
        }

        public AuthRequestBuilder<V> setUrl(String url) {
            this.url = url;
            return this;
        }

        public AuthRequestBuilder<V> setParser(ResponseParser<V> parser) {
            this.parser = parser;
            return this;
        }

        public AuthRequestBuilder<V> setListener(IdentityCallback<V> listener) {
            this.listener = listener;
            return this;
        }

        public AuthRequestBuilder<V> setMethod(final int method) {
            this.method = method;
            return this;
        }

        public AuthRequest<V> build() {
            return new AuthRequest<>(this);
        }
    }
}
