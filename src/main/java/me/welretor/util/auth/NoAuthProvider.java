package me.welretor.util.auth;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.net.URL;

import okhttp3.Request;

/**
 * Used when assets are not served through the app's servers: no URL is trusted and no request
 * gets credentials.
 */
public class NoAuthProvider implements AuthProvider {

    @Override
    public boolean isTrustedUrl(String url) {
        return false;
    }

    @Override
    public boolean isTrustedUrl(URL url) {
        return false;
    }

    @Override
    public boolean isTrustedUri(Uri uri) {
        return false;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public Pair<String, String> getAuthHeader() {
        // Null rather than a pair with a null value; callers must check.
        return null;
    }

    @Override
    public Request buildRequest(String url) {
        // Request.Builder throws on a null or malformed url, as in BearerAuthProvider.
        return new Request.Builder().url(url).build();
    }

    @Override
    public void attachToIntent(Intent intent, String url) {
    }
}
