package me.welretor.util.auth;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.net.URL;

import okhttp3.Request;

/**
 * Gives the Authorization header for requests to the app's own servers (trusted URLs); other URLs
 * get no credentials.
 */
public interface AuthProvider {

    /**
     * Trust decides whether getToken's value goes out with a request, so an untrusted URL must
     * never get it. The three forms must agree for one address.
     */
    boolean isTrustedUrl(String url);

    boolean isTrustedUrl(URL url);

    boolean isTrustedUri(Uri uri);

    /**
     * The value of the Authorization header, or null when there is none.
     */
    String getToken();

    /**
     * The Authorization header as a name and value pair, or null when there is none.
     */
    Pair<String, String> getAuthHeader();

    /**
     * A GET request for the url, carrying the Authorization header when the url is trusted.
     */
    Request buildRequest(String url);

    /**
     * Adds the Authorization header to a view intent for a trusted url, as the browser's extra
     * headers.
     */
    void attachToIntent(Intent intent, String url);
}
