package me.welretor.api.model.v2.services;

import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.downtime.DowntimeNotice;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.BaseApiService;

/**
 * This service contains methods that are used for utility reasons or are generic enough to not warrant a better classification.
 */
public class UtilityService extends BaseApiService {

    /**
     * Report metrics to the backend.
     *
     * @param json the json payload containing the metrics to push to the backend
     */
    public void withBinaryVersion(String json) {
        String url = buildHtmlUrl("utility/reporting/metrics");
        // Silent, with no callback, so a failed metrics report reaches no listener.
        new ApiRequestBuilder<Boolean>()
                .setSilent(true)
                .setUrl(url)
                .setBodyText(json)
                .setMethod(com.android.volley.Request.Method.POST)
                .setParser(createBooleanParser())
                .build()
                .execute();
    }

    /**
     * Ask the server to return the given error code so error handling can be tested.
     *
     * @param code the status code we want the API to return so we can receive the payload in the success / error callback
     * @param callback the listener to be notified when the response comes back
     */
    public void simulateError(int code, ApiResponseListener<Boolean> callback) {
        // The code is appended as is, so 503 requests utility/simulateerror/503.
        String url = buildHtmlUrl("utility/simulateerror/" + code);
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.GET)
                .setCallback(callback)
                .setParser(createBooleanParser())
                .build().execute();
    }

    /**
     * Declare the current user's interest to the server
     *
     * @param callback the listener to be notified when the response comes back
     */
    public void declareInterest(ApiResponseListener<Boolean> callback) {
        String url = buildHtmlUrl("utility/declareinterest");
        new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setBodyText("{}")
                .setMethod(com.android.volley.Request.Method.POST)
                .setCallback(callback)
                .setParser(createBooleanParser())
                .build()
                .execute();
    }

    /**
     * Fetch the config JSON and build a downtime notice from it
     *
     */
    public void fetchConfig() {
        // A new request queue is made on every call instead of reusing one.
        RequestQueue queue = Volley.newRequestQueue(WelreTorApplication.getInstance());
        String osfUrl = AppPreferences.getOsfUrl(WelreTorApplication.getInstance());
        // A null body with this constructor makes Volley send a GET to the stored config URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest (osfUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The notice is built from the response and not kept here; anything it
                        // does happens in its constructor.
                        new DowntimeNotice(response);
                    }
                }, new Response.ErrorListener() {
                    // Errors are dropped, so a failed fetch leaves no downtime notice and no
                    // callback.
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }
        );
        queue.add(jsObjRequest);
    }
}
