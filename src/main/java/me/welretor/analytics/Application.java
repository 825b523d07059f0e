package me.welretor.analytics;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.welretor.AppPreferences;
import me.welretor.SessionHolder;

/**
 * Contains specific information about this application
 */
public class Application implements Serializable {
    /**
     * The application id of the event, set only when an event config is present
     */
    @SerializedName("ApplicationId")
    String applicationId;
    /**
     * The bundle name, or package identifier for the application
     */
    @SerializedName("BundleId")
    String bundleId;

    /**
     * Creates an Application object instance
     */
    protected Application(Context context) {
        // applicationId stays null when there is no event config; hasBundleId is the only field
        // isValidMetric requires.
        if (AppPreferences.hasEventConfig(context)) {
            this.applicationId = SessionHolder.getInstance(context).getSession().getApplicationId();
        }
        this.bundleId = AppPreferences.getBundleId(context);
    }

    @Override
    public String toString() {
        return "Application{" +
                "applicationId='" + applicationId + '\'' +
                ", bundleId='" + bundleId + '\'' +
                '}';
    }

    protected boolean hasBundleId() {
        return org.apache.commons.lang3.StringUtils.isNotBlank(bundleId);
    }
}
