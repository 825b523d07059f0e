/*
 * Holds the app's single Volley queue and picks its network stack from a boolean resource. One
 * choice is a bearer-token stack on one dispatcher thread; the other is the OAuth-signing stack
 * with bundle credentials on three threads. Requests are added with a tag so callers can cancel
 * them as a group.
 */
package me.welretor.api.callback;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.auth.CredentialStore;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.kcwmh.walmartevents.R;

public class VolleyManager {

    private static VolleyManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private CredentialStore tokenProvider;
    private boolean useIdentityAuth;
    private ApiConfig requestConfig;

    private final static String TAG = WelreTorApplication.class.getSimpleName();

    /**
     * appContext is assigned before getRequestQueue because the cache directory and the OAuth
     * stack's credentials both come from it.
     */
    private VolleyManager(Context context, ApiConfig requestConfig) {
        useIdentityAuth = context.getResources().getBoolean(R.bool.identity_service_authentication);
        this.requestConfig = requestConfig;
        tokenProvider = new SharedPrefCredentialStore(context);
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first call's context and config are used, and later arguments are ignored.
     */
    public static synchronized VolleyManager getInstance(Context context, ApiConfig config) {
        if (instance == null) {
            instance = new VolleyManager(context, config);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            int dispatchers = 3;

            HurlStack stack;
            if(useIdentityAuth) {
            	stack = new AuthHttpStack(tokenProvider, requestConfig);
            	dispatchers = 1;
            } else {
            	// Bundle id and secret are read from preferences once, here, so a later change is
            	// not seen by this queue.
            	stack = createHurlStack();
            }


            File cacheDir = new File(appContext.getCacheDir(), "volley");
            // 10 × 1024 × 1024 = 10,485,760 bytes of disk cache, kept in a "volley" folder inside
            // the cache directory.
            int maxDiskCacheBytes = 10 * 1024 * 1024;
            DiskBasedCache cache = new DiskBasedCache(cacheDir, maxDiskCacheBytes);

            BasicNetwork basicNetwork = new BasicNetwork(stack);
            requestQueue = new RequestQueue(cache, basicNetwork, dispatchers);

            requestQueue.start();
        }

        return requestQueue;
    }

    public void addToRequestQueue(ApiRequest req, String tag) {

        // A null or empty tag falls back to TAG, the simple name of WelreTorApplication, so
        // cancelAll(TAG) cancels all such requests together.
        req.setTag(org.apache.commons.lang3.StringUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    private OAuthHttpStack createHurlStack() {
        return new OAuthHttpStack(AppPreferences.getBundleId(appContext), AppPreferences.getBundleSecret(appContext));
    }
}
