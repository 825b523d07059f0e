/*
 * Routes a URL string to the screen or app that should open it, and reports whether it matched one
 * of its patterns. The checks run in a fixed order and the first match wins. A false result leaves
 * the URL to the caller.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import java.util.Locale;

import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.ui.util.UrlRouter;
import me.welretor.util.auth.AuthProvider;

public class UrlHandler {

    /**
     * Opens the given url in the appropriate activity.
     */
    public static boolean handleUrl(
            Context context, AuthProvider authProvider,
            String urlString) {

        boolean handled = false;

        Intent intentToStart;
        // contains, not startsWith, so these schemes match anywhere in the string. Deep-link
        // intents are started directly, without the resolvability check the other branches use.
        if (urlString.contains("tt://")
                || urlString.contains("dd://")) {
            intentToStart = DeepLinkRouter.createIntent(urlString, context, null);
            context.startActivity(intentToStart);
            handled = true;
        } else if (urlString.startsWith("mailto:")) {
            // Parse the uri to get the recipients
            MailTo mt = MailTo.parse(urlString);
            // MailTo has split the to, subject, body and cc fields out of the mailto URI for the
            // email intent.
            intentToStart = UiUtils.createEmailIntent(
                    mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            startViewIntent(context, intentToStart);
            handled = true;
        } else if (urlString.startsWith("tel:")) {
            intentToStart = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            startViewIntent(context, intentToStart);
            handled = true;
        } else if (urlString.toLowerCase(Locale.US).contains("youtube.com")
                || urlString.toLowerCase(Locale.US).contains("youtu.be")) {//check if it is a youtube video url
            int index = urlString.indexOf("embed/");
            if (index > 0) {
                Uri uri = Uri.parse(String.format("https://youtu.be/%s", urlString.substring(index + 6, urlString.length())));
                intentToStart = new Intent(Intent.ACTION_VIEW, uri);
                startViewIntent(context, intentToStart);
            } else {
                intentToStart = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                startViewIntent(context, intentToStart);
            }
            // True even when startViewIntent only showed a toast because nothing could open the
            // intent.
            handled = true;
        } else if (urlString.contains(".pdf")) {
            // ".pdf" anywhere in the string matches, so the earlier branches take precedence for
            // URLs that also contain it.
            intentToStart = UrlFragmentActivity.newIntent(context, urlString);
            startViewIntent(context, intentToStart);
            handled = true;
        } else if (urlString.startsWith("http")
                && (UrlRouter.isPluginUrl(urlString)
                    || UrlRouter.isBadgeUrl(urlString))) {
            // Only strings starting with http that UrlRouter marks as plugin or badge links reach
            // the deep-link router here.
            intentToStart = DeepLinkRouter.createIntent(urlString, context, null);
            context.startActivity(intentToStart);
            handled = true;
        }
        return handled;
    }

    /**
     * Helper method checking if the intent can be launched before doing so.
     */
    private static void startViewIntent(Context context, Intent intentToStart) {
        // When the intent cannot be resolved, Unable_to_open_URL is shown as a toast and nothing
        // is thrown.
        IntentLauncher.startIfResolvable(context, intentToStart, R.string.Unable_to_open_URL);
    }
}
