/*
 * Holds app-wide settings read by Gson from JSON. The no-arg constructor sets the defaults, so
 * keys missing from the JSON keep those values.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import me.welretor.AppConstants;

public class AppSettings extends BaseModel {

    @SerializedName("AreAssetsProxied")
    private boolean assetsProxied;

    @SerializedName("HasSessionTimeout")
    private boolean hasSessionTimeout;

    @SerializedName("SessionTimeout")
    private int sessionTimeout;

    /**
     * This default is mutable and static. The constructor copies it, so a change affects only
     * instances created afterwards.
     */
    public static boolean defaultAssetsProxied = false;

    public static int defaultSessionTimeout = 600;

    public AppSettings() {
        assetsProxied = defaultAssetsProxied;
        // The timeout flag takes its default from the strict-mode constant, not from a default in
        // this class.
        hasSessionTimeout = AppConstants.strictModeEnabled;
        sessionTimeout = defaultSessionTimeout;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public String getId() {
        return id;
    }

    public boolean isAssetsProxied() {
        return assetsProxied;
    }

    public boolean hasSessionTimeout() {
        return hasSessionTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

}
