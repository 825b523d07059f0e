package me.welretor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the apps that can open a link: native apps for the link itself, the user's browser and a
 * browser that supports Custom Tabs.
 */
public final class IntentUtils {

    /**
     * A plain http uri: whatever resolves it is taken to be a browser.
     */
    private static final Uri GENERIC_WEB_URI = Uri.parse("http://www.example.com");
    private static final String CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * Direct view intents, one per app other than a browser that can open the uri.
     */
    public static List<Intent> queryViewIntents(Activity activity, Uri uri) {
        PackageManager packageManager = activity.getPackageManager();
        Set<String> browsers = new HashSet<>();
        // Packages that open any web page; they are left out of the direct intents below.
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, GENERIC_WEB_URI), 0)) {
            browsers.add(info.activityInfo.packageName);
        }

        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0)) {
            if (browsers.contains(info.activityInfo.packageName)) {
                continue;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An explicit class, so the intent opens that app without a chooser.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            intents.add(intent);
        }
        return intents;
    }

    /**
     * The package of the user's default browser, or null when none is set.
     */
    public static String getPreferredPackage(Activity activity) {
        // MATCH_DEFAULT_ONLY keeps only activities that can take the intent without the user
        // picking one.
        ResolveInfo info = activity.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, GENERIC_WEB_URI), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        String packageName = info.activityInfo.packageName;
        // Without a default the system's chooser ("android") resolves the intent.
        return "android".equals(packageName) ? null : packageName;
    }

    /**
     * A browser that supports Custom Tabs, the default browser when it does; null when none does.
     */
    public static String getCustomTabsPackage(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, GENERIC_WEB_URI), 0)) {
            // A browser supports Custom Tabs when it offers a service for this action.
            Intent serviceIntent = new Intent(CUSTOM_TABS_SERVICE_ACTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                supporting.add(info.activityInfo.packageName);
            }
        }
        if (supporting.isEmpty()) {
            return null;
        }
        String preferred = getPreferredPackage(activity);
        // Otherwise the first supporting browser, in query order.
        return preferred != null && supporting.contains(preferred) ? preferred : supporting.get(0);
    }
}
