/*
 * Thin wrapper over one OkHttpClient for synchronous calls, plus a fluent RequestBuilder for
 * assembling OkHttp requests with a URL and headers.
 */
package me.welretor.net;

import java.io.IOException;

import me.welretor.util.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A super simple wrapper to make OkHttpClient more friendly to use
 */
public class HttpClient {
    protected OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient();
    }

    public Response get(String url) {
        Request request = new Request.Builder().url(url).build();
        return this.execute(request);
    }

    /**
     * Runs the call on the current thread; an IOException is logged and null is returned, so
     * callers must check for null before using the response.
     */
    public Response execute(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            Logger.logError("Problems calling " + request.url().toString(), e);
        }
        return null;
    }

    /**
     * Accepts the null that execute returns on failure, and releases the response body otherwise.
     */
    public void close(Response r) {
        if (r != null) {
            r.body().close();
        }
    }

    public static class RequestBuilder {
        Request.Builder builder;

        public RequestBuilder() {
            builder = new Request.Builder();
        }

        /**
         * Shortcut for a builder with the URL already set.
         */
        public static RequestBuilder of(String url) {
            return new RequestBuilder().setUrl(url);
        }

        public RequestBuilder setUrl(String url) {
            builder.url(url);
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public Request build() {
            return builder.build();
        }
    }

}
