package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.AppPreferences;
import me.welretor.config.ConfigKey;
import me.welretor.reactsdk.model.ExtensionInfo;
import me.welretor.util.prefs.DdSharedPreferences;

/**
 * The event's landing pages: React extensions listed, comma separated, under the "LandingUrls"
 * config key and shown once after the event is chosen. A page dismissed permanently is never
 * offered again for the event; one dismissed otherwise only for as long as the app runs.
 */
public enum LandingPageManager {
    /**
     * A single instance, so every screen shares the set of pages already seen this run.
     */
    INST;

    private static final String PRESENTED_KEY_PREFIX = "landing_page_presented_";

    /**
     * Held only in memory, so it is emptied when the process ends.
     */
    private final Set<String> presentedThisRun = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean landingPagesPresentedToUser;

    public List<ExtensionInfo> getUnpresentedLandingPages(Context context) {
        return getLandingPages(context, getUnpresentedUrls(context));
    }

    /**
     * The pages for the urls, in their order; urls that name no extension are left out.
     */
    public List<ExtensionInfo> getLandingPages(Context context, List<String> urls) {
        List<ExtensionInfo> pages = new ArrayList<>();
        for (String url : urls) {
            ExtensionInfo page = ExtensionInfo.fromUrl(context, url);
            if (page != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    public boolean hasUnpresentedLandingPages(Context context) {
        // While the flag is set, this returns false whatever the config lists.
        return !landingPagesPresentedToUser && !getUnpresentedUrls(context).isEmpty();
    }

    public void putPresentedFlag(Context context, String url, boolean permanently) {
        // Always marked for this run; permanently also writes the event's prefs, so the mark
        // survives a restart.
        presentedThisRun.add(url);
        if (permanently) {
            // apply writes in the background, and the in-run set already hides the page in the
            // meantime.
            getPrefs(context).edit().putBoolean(PRESENTED_KEY_PREFIX + url, true).apply();
        }
    }

    /**
     * Set when the landing pages screen closes: true when the user went through every page.
     */
    public void setLandingPagesPresentedToUser(boolean presentedToUser) {
        this.landingPagesPresentedToUser = presentedToUser;
    }

    private List<String> getUnpresentedUrls(Context context) {
        List<String> urls = new ArrayList<>();
        String configured = CloudConfigFileManager.getConfigValue(context, ConfigKey.REACT_LANDING_PAGES_URL);
        SharedPreferences prefs = getPrefs(context);
        // Example: " a, ,b " gives a and b; blank entries are skipped.
        for (String url : configured.split(",")) {
            String trimmed = url.trim();
            // Either the in-run set or the stored flag is enough to hide a page.
            if (!trimmed.isEmpty() && !presentedThisRun.contains(trimmed)
                    && !prefs.getBoolean(PRESENTED_KEY_PREFIX + trimmed, false)) {
                urls.add(trimmed);
            }
        }
        return urls;
    }

    private SharedPreferences getPrefs(Context context) {
        // Prefs are kept per event, so the flags of one event do not hide the pages of another.
        return DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
    }
}
