package me.welretor.image;

import android.content.Context;
import android.content.Intent;

import me.welretor.ui.util.UrlRouter;

/**
 * Builds the intents that open web links from deep links; the screens are chosen by
 * ImageUtils.createUrlIntent and ImageUtils.createWebsiteIntent.
 */
public class WebIntentFactory {

    private WebIntentFactory() {
    }

    /**
     * Only delegates. Which screen opens, and how a null or malformed url is handled, is decided
     * by ImageUtils.
     */
    public static Intent createUrlIntent(Context context, String url) {
        return ImageUtils.createUrlIntent(context, url);
    }

    public static Intent createWebsiteIntent(Context context, UrlRouter.UrlOptions options) {
        return ImageUtils.createWebsiteIntent(context, options);
    }
}
