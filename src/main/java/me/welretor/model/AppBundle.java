/*
 * Gson-mapped, serializable description of one event bundle: ids, name, dates, icon, asset package
 * link, configuration and a list of extensions. Several getters return the same field under
 * different names, so the id, the name and the time zone each have more than one accessor.
 * Extensions are looked up by name through a map that is built from the deserialized list on the
 * first lookup. getExtensionFromUrl routes a URL to that lookup by its first path segment, and a
 * static helper sorts bundles by start date.
 */
package me.welretor.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBundle implements Serializable {

    @SerializedName("Id")
    private String id;

    @SerializedName("BundleId")
    private String bundleId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("Created")
    private Date created;

    @SerializedName("Updated")
    private Date updated;

    @SerializedName("Icon")
    private String icon;

    @SerializedName("AssetPackageUrl")
    private String assetPackageUrl;

    @SerializedName("AssetPackageUpdated")
    private Date assetPackageUpdated;

    @SerializedName("Configuration")
    private AppConfiguration configuration;

    @SerializedName("Extensions")
    private ArrayList<Extension> extensions;

    @SerializedName("StartDate")
    private Date startDate;

    @SerializedName("TimeZone")
    private String timeZone;

    @SerializedName("EndDate")
    private Date endDate;

    /**
     * Name index that getExtension builds on its first call with a non-null extensions list and
     * then reuses, so later changes to the list are not reflected in lookups.
     */
    private Map<String, Extension> extensionsByName;

    /**
     * Sorts the given list in place, so the list must be modifiable; Collections.sort is stable,
     * so bundles that compare equal keep their input order.
     */
    public static void sortByAssetPackageUpdated(List<AppBundle> models) {
        Collections.sort(models, new AssetUpdatedComparator());
    }

    public String getId() {
        return id;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public AppConfiguration getConfiguration() {
        return configuration;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getIcon() {
        return icon;
    }

    public String getAssetPackageUrl() {
        return assetPackageUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns the same raw string as getTimeZone; no conversion to a zone id is made.
     */
    public String getTimeZoneId() {
        return timeZone;
    }

    /**
     * The event's id, which the server also calls the application id.
     */
    public String getApplicationId() {
        return id;
    }

    public String getEventId() {
        return id;
    }

    public String getEventName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    /**
     * The event and bundle ids as URL query parameters, e.g. "applicationId=12&bundleId=34".
     */
    public String toQueryString() {
        return "applicationId=" + Uri.encode(id) + "&bundleId=" + Uri.encode(bundleId);
    }

    @Override
    public String toString() {
        return "Admin{" +
                "id='" + id + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", created=" + created +
                ", updated=" + updated +
                ", icon='" + icon + '\'' +
                ", assetPackageUrl='" + assetPackageUrl + '\'' +
                ", assetPackageUpdated=" + assetPackageUpdated +
                ", configuration=" + configuration +
                ", startDate=" + startDate +
                ", timeZone='" + timeZone + '\'' +
                ", endDate=" + endDate +
                '}';
    }

    /**
     * Raw Comparator, so compare casts both arguments and throws ClassCastException if the list
     * holds anything other than AppBundle.
     */
    private static class AssetUpdatedComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {     // Comparator interface requires defining compare method.
            return compareAssetPackageUpdated((AppBundle)o1, (AppBundle)o2);
        }

        // Orders by start date, newest first; bundles without a start date go last.
        public int compareAssetPackageUpdated(AppBundle lhs, AppBundle rhs) {
            Date lhsDate = lhs.getStartDate();
            Date rhsDate = rhs.getStartDate();
            if (lhsDate == null && rhsDate == null) {
                return 0;
            } else if (lhsDate == null) {
                return 1;
            } else if (rhsDate == null) {
                return -1;
            } else if (rhsDate.getTime() > lhsDate.getTime()) {
                return 1;
            } else if (lhsDate.getTime() > rhsDate.getTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public Extension getExtension(String name) {
        // Without extensions, null is returned and no map is built, so this check repeats on every
        // call.
        if (this.extensions == null) {
            return null;
        }
        if (this.extensionsByName == null) {
            extensionsByName = new HashMap<String, Extension>();
            // Keys are extension names; if two extensions share a name, the later one in the list
            // replaces the earlier one.
            for (Extension extension : extensions) {
                extensionsByName.put(extension.getName(), extension);
            }
        }
        return extensionsByName.get(name);
    }

    /**
     * Only the first path segment is used as the extension name. For example, "/schedule/5" parses
     * to the segments ["schedule", "5"] and looks up "schedule"; a URL with no path segments
     * returns null.
     */
    public Extension getExtensionFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        if (paths.size() == 0) {
            return null;
        }
        return getExtension(paths.get(0));
    }
}
