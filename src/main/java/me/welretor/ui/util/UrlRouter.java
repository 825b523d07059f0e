/*
 * Decides which fragment shows a micro app URL and fills MicroAppItem with that fragment class and
 * its arguments. routeUrl reads routing flags from the request's query parameters through
 * UrlOptions. It prefers an explicit url parameter over the given URL, then checks the URL types
 * in a fixed order: badge, plugin, jssdk website, then the default opener. The helpers also set up
 * React plugin routing for items built from an Extension.
 */
package me.welretor.ui.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.welretor.model.MicroAppRequest;
import me.welretor.model.Extension;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.model.ExtensionInfo;
import me.welretor.ui.MicroAppItem;
import me.welretor.ui.UrlOpenerFragment;
import me.welretor.ui.WebsiteFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;

public class UrlRouter {

    public static void routeUrl(Context context, String realUrl, MicroAppRequest request, MicroAppItem item) {
        final UrlOptions options = new UrlOptions(request.getQueryParameters());
        // A non-empty url query parameter replaces realUrl for every branch below.
        String url = options.url != null && !options.url.isEmpty() ? options.url : realUrl;
        // Badge URLs take precedence, so a URL that is both a badge page and a plugin link opens
        // as a badge.
        if (isBadgeUrl(url)) {
            item.setFragmentClass(AttendeeBadgeFragment.class);
            item.addArgument("ARGS", url);
        } else if (isPluginUrl(url)) {
            // Plugin routing is decided on the chosen url and builds the extension from it too.
            addReactExtension(context, item, url);
        } else if(options.jsSdk) {
            // On the jssdk path this passes the chosen url, which falls back to realUrl when
            // options.url is null or empty.
            item.addArgument("ARGS", url);
            item.addArgument("realurl", url);
            item.setFragmentClass(WebsiteFragment.class);
        } else {
            item.addArgument("url", url);
            // The flags are boxed so they can be added as ordinary arguments.
            item.addArgument("useNativeApp", Boolean.valueOf(options.useNativeApp));
            item.addArgument("externalBrowser", Boolean.valueOf(options.externalBrowser));
            item.setFragmentClass(UrlOpenerFragment.class);
        }
    }

    public static class UrlOptions {
        public final String url;
        public final boolean jsSdk;
        public final boolean useNativeApp;
        public final boolean externalBrowser;

        /**
         * Missing keys leave url null and each flag false.
         */
        public UrlOptions(Map<String, String> params) {
            this.url = params.get("url");
            jsSdk = readBoolean(params, "jssdk");
            useNativeApp = readBoolean(params, "useNativeApp");
            externalBrowser = readBoolean(params, "externalBrowser");
        }

        private boolean readBoolean(Map<String, String> params, String key) {
            String param = params.get(key);
            // Only "true", in any letter case after trimming, gives true. For example, " TRUE " is
            // true, but "1" and "yes" are false.
            return param != null && Boolean.parseBoolean(param.trim());
        }
    }

    public static boolean isBadgeUrl(String url) {
        // The match ignores case, so both "Templates/EventBadge.aspx" and lower-case paths count
        // as badge pages.
        return org.apache.commons.lang3.StringUtils.isNotBlank(url) && url.toLowerCase().contains("templates/eventbadge.aspx");
    }

    public static boolean isPluginUrl(String url) {
        // The "http" prefix also matches https URLs, and the match is case-sensitive.
        return url.startsWith("http") && url.contains("#plugin");
    }

    public static boolean isBrowserUrl(String url) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(url) && url.contains("ddusebrowser=true");
    }

    public static void addReactExtension(Context context, MicroAppItem item, String url) {
        item.setFragmentClass(ReactPluginFragment.class);
        item.addArgument("REACT_EXTENSION", ExtensionInfo.fromUrl(context, url));
    }

    public static void addSuggestedTitleReactExtension(MicroAppItem item, Extension extension, Map<String, String> extras) {
        // The extras are copied so the caller's map is not changed. suggestedTitle replaces any
        // value the caller supplied under that key.
        Map<String, String> finalExtras = new HashMap<>(extras);
        finalExtras.put("suggestedTitle", item.getLabel());
        ExtensionInfo info = extension.toReactExtension(item.getItem().getUrl(), finalExtras);
        item.setFragmentClass(ReactPluginFragment.class);
        item.addArgument("REACT_EXTENSION", info);
    }
}
