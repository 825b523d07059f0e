package me.welretor.api.impl.request;

import com.android.volley.DefaultRetryPolicy;

import java.io.Serializable;
import java.util.HashMap;

import me.welretor.WelreTorApplication;
import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.callback.VolleyManager;
import me.welretor.api.impl.json.parsers.BaseJsonParser;

/**
 * Immutable-ish value object describing one network call; send() turns it into the queue-level
 * request and hands it to the injected queue.
 */
public class ApiRequest<V> implements Serializable {
	public boolean silent = false;
    private final String tag;
    private RequestState state = new RequestState();

    /**
     * Holds the queue separately so the configuration can inject it after construction;
     * RequestStateUtils is the package-level way to set it.
     */
    public static class RequestState {
        VolleyManager requestQueue;
    }

    public boolean shouldCache = true;
    public int retries = 1;
    public int method;
    public String url;
    public byte[] body;
    public AuthType authType;
    public BaseJsonParser parser;
    public ApiResponseListener callback;
    public String contentType;
    public HashMap<String,String> headers;

    public ApiRequest(int method, String url, byte[] body, AuthType authType, ApiResponseListener<V> callback, BaseJsonParser parser, String contentType,
			   boolean isSilent, HashMap<String,String> headers, String tag, boolean shouldCache, int retries, String appId) {

        this.method = method;
        this.url = url;
        // The app id is appended only when isNotBlank accepts it; the separator depends on whether the
        // URL already has a query, e.g. "a?x=1" becomes "a?x=1&applicationid=7", "a" becomes
        // "a?applicationid=7".
        if (org.apache.commons.lang3.StringUtils.isNotBlank(appId)) {
            if (url.contains("?")) {
                this.url = url + "&applicationid=" + appId;
            } else {
                this.url = url + "?applicationid=" + appId;
            }
        }
        this.body = body;
        this.authType = authType;
        this.parser = parser;
        this.callback = callback;
        this.contentType = contentType;
        this.silent = isSilent;
        this.tag = tag;
        this.headers = headers;
        this.shouldCache = shouldCache;
        this.retries = retries;
        // Supplies the request queue to the state holder
        WelreTorApplication.getInstance().getConfiguration().inject(this.state);
    }

    /**
     * This method is responsible for actually executing the API request asynchronously.
     *
     * It also cancels any duplicate request, when a tag has been set for this request.
     */
    public void send() {
        // The queue-level request is built from this object before cancellation so it captures the
        // current fields.
        final me.welretor.api.callback.ApiRequest request = new me.welretor.api.callback.ApiRequest(this);

        // With a tag, any queued request sharing it is cancelled first, so only the latest tagged
        // request stays alive.
        if (!org.apache.commons.lang3.StringUtils.isBlank(tag)) {
            this.state.requestQueue.cancelAll(tag);
        }

        // 50000 ms initial timeout, the configured retry count, and a backoff multiplier of 2.5
        // applied to the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, retries, 2.5F));
        // Untagged requests are queued under their URL as the tag.
        this.state.requestQueue.addToRequestQueue(request, org.apache.commons.lang3.StringUtils.isBlank(tag) ? url : tag);
    }

    /**
     * The services send their requests under this name; it is the same as send().
     */
    public void execute() {
        send();
    }
}
