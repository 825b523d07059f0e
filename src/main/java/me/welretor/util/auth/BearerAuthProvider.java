/*
 * Decides whether a URL points at one of the hosts the API is configured with, and if it does,
 * adds the stored access token as an Authorization header. The header goes on OkHttp requests and
 * on browser intents. Each check reads the trusted hosts fresh from the current API environment,
 * and each header reads the token fresh from the credential store. So a URL can be trusted only
 * after the API is initialized, and a refreshed token is used on the next call.
 */
package me.welretor.util.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.welretor.api.ApiFacade;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.impl.request.ApiConfig;

import okhttp3.Request;

/**
 * Used when assets are served through the app's servers: a URL is trusted when its host is the
 * host of one of the API base URLs, over https or over the plain http that base URL itself uses,
 * and trusted requests carry the user's access token as "Bearer &lt;token&gt;".
 */
public class BearerAuthProvider implements AuthProvider {

    private final SharedPrefCredentialStore credentialStore;

    public BearerAuthProvider(Context context) {
        // The store is built from the application context, so this provider keeps no reference to
        // the Context it was given.
        this.credentialStore = new SharedPrefCredentialStore(context.getApplicationContext());
    }

    @Override
    public boolean isTrustedUrl(String url) {
        if (url == null) {
            return false;
        }
        // Whitespace is trimmed before parsing, so padding around the string does not become part
        // of the scheme or host.
        return isTrustedUri(Uri.parse(url.trim()));
    }

    @Override
    public boolean isTrustedUrl(URL url) {
        return url != null && isTrustedHost(url.getProtocol(), url.getHost());
    }

    @Override
    public boolean isTrustedUri(Uri uri) {
        return uri != null && isTrustedHost(uri.getScheme(), uri.getHost());
    }

    @Override
    public String getToken() {
        // The store is read on every call, with no caching, so a token saved after a refresh is
        // used right away.
        return credentialStore.getCredentials().getAuthorizationValue();
    }

    @Override
    public Pair<String, String> getAuthHeader() {
        // The header value is exactly what getToken returns; no prefix is added here.
        return new Pair<>("Authorization", getToken());
    }

    @Override
    public Request buildRequest(String url) {
        // A request is built for every URL; an untrusted one just gets no Authorization header.
        Request.Builder builder = new Request.Builder().url(url);
        if (isTrustedUrl(url)) {
            builder.addHeader("Authorization", getToken());
        }
        return builder.build();
    }

    @Override
    public void attachToIntent(Intent intent, String url) {
        if (isTrustedUrl(url)) {
            Bundle headers = new Bundle();
            headers.putString("Authorization", getToken());
            // Browser.EXTRA_HEADERS is the bundle of extra headers a browser sends with the page
            // load. The intent is left unchanged when the URL is not trusted.
            intent.putExtra(Browser.EXTRA_HEADERS, headers);
        }
    }

    private boolean isTrustedHost(String scheme, String host) {
        if (host == null || scheme == null) {
            return false;
        }
        // Locale.US keeps lowercasing the same on every device locale, for example a Turkish one.
        String lowerScheme = scheme.toLowerCase(Locale.US);
        if (!lowerScheme.equals("http") && !lowerScheme.equals("https")) {
            return false;
        }
        // Plain http only to a host the API itself is configured with over http.
        for (String trustedHost : getTrustedHosts()) {
            if (trustedHost.equalsIgnoreCase(lowerScheme + "://" + host)
                    || (lowerScheme.equals("https") && trustedHost.equalsIgnoreCase("http://" + host))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scheme and host ("https://host") of the base URLs the API is configured with; none before
     * the API is initialized.
     */
    private List<String> getTrustedHosts() {
        // The list is rebuilt on each check, so it always follows the environment currently set.
        List<String> hosts = new ArrayList<>();
        ServiceContainer service = ApiFacade.getService();
        // With no service or no environment the list is empty, and every URL is untrusted.
        ApiConfig config = service != null ? service.getEnvironment() : null;
        if (config == null) {
            return hosts;
        }
        String[] baseUrls = {config.getSecureBaseUrl(), config.getApiBaseUrl(), config.getServiceBaseUrl(),
                config.getMediaBaseUrl(), config.getLegacyBaseUrl()};
        for (String baseUrl : baseUrls) {
            // Unset base URLs are skipped instead of adding a trusted entry.
            if (baseUrl == null) {
                continue;
            }
            try {
                URL base = new URL(baseUrl);
                // The base URL's own scheme is kept, which is what lets an http base allow plain
                // http to its host.
                hosts.add(base.getProtocol() + "://" + base.getHost());
            } catch (MalformedURLException e) {
                // not a URL, so no host to trust
            }
        }
        return hosts;
    }
}
