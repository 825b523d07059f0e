/*
 * Holds one analytics event, which Gson writes with the JSON names given by @SerializedName.
 * Callers set the type and context, as MetricBuilder does. track or trackForceSync then ships the
 * metric as a Serializable metric extra to DDTrackerService, which fills in created time, session,
 * user, application and device before validating and caching it. Because the metric travels
 * through Java serialization, each field's type has to be Serializable.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.welretor.WelreTorApplication;

/**
 * A metric represents an analytics event that can be sent to the server.
 *
 */
public class Metric implements Serializable {
    /**
     * Serialized instances deserialize only into a class with this same value.
     */
    private static final long serialVersionUID = 1;
    @SerializedName("SchemaVersion")
    private int schemaVersion;
    @SerializedName("Session")
    private SessionTracker.Session session;
    @SerializedName("MetricType")
    private String metricType;
    @SerializedName("Created")
    private long created;
    @SerializedName("Application")
    private Application application;
    @SerializedName("User")
    private MetricUser user;
    @SerializedName("Device")
    private DeviceInfo device;
    @SerializedName("Context")
    private MetricContext context;

    public String getMetricType() {
        return metricType;
    }

    public void setMetricType(String metricType) {
        this.metricType = metricType;
    }


    /**
     * DDTrackerService sets this to the current time in milliseconds when it enriches the metric.
     */
    public void setCreated(long created) {
        this.created = created;
    }


    public SessionTracker.Session getSession() {
        return session;
    }

    public void setSession(SessionTracker.Session session) {
        this.session = session;
    }

    /**
     * Track the metric
     */
    public void track() {
        // Uses the application instance, so no Context is needed. The track action uploads only
        // once 50 metrics are cached.
        WelreTorApplication context = WelreTorApplication.getInstance();
        Intent i = new Intent(context, DDTrackerService.class);
        i.setAction("track");

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("metric", this);
        i.putExtras(mBundle);

        DDTrackerService.startTrackingWork(context, i);
    }

    /**
     * Track the metric, and make a best effort to flush the cache
     */
    public void trackForceSync(Context context) {
        // The track_force_sync action makes the service try an upload right after caching,
        // whatever the number of cached metrics.
        Intent i = new Intent(context, DDTrackerService.class);
        i.setAction("track_force_sync");

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("metric", this);
        i.putExtras(mBundle);

        DDTrackerService.startTrackingWork(context, i);
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public MetricUser getUser() {
        return user;
    }

    public void setUser(MetricUser user) {
        this.user = user;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public MetricContext getContext() {
        return context;
    }

    public void setContext(MetricContext context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // DDTrackerService writes this into its log when a metric fails validation.
        return "Metric{" +
                "schemaVersion=" + schemaVersion +
                ", session=" + session +
                ", metricType='" + metricType + '\'' +
                ", created=" + created +
                ", application=" + application +
                ", user=" + user +
                ", device=" + device +
                ", context=" + context +
                '}';
    }
}
