/*
 * Copies the given AuthProvider into the component's urlHandler field.
 */
package me.welretor.ui;

import me.welretor.util.auth.AuthProvider;

public final class WebViewComponentBinder {

    public static void injectUrlHandler(WebsiteFragment.WebViewComponent component, AuthProvider urlHandler) {
        component.urlHandler = urlHandler;
    }
}
