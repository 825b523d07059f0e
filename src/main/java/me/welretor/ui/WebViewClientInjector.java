/*
 * Assigns an AuthProvider directly to a client's package-visible headerProvider field.
 */
package me.welretor.ui;

import me.welretor.util.auth.AuthProvider;

public final class WebViewClientInjector {
    public static void injectHeaderProvider(UrlInterceptingWebViewClient webViewClient, AuthProvider headerProvider) {
        webViewClient.headerProvider = headerProvider;
    }
}
