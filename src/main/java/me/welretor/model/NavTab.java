package me.welretor.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import me.welretor.api.FeatureType;
import me.welretor.bottombar.TabConfig.IconType;

/**
 * One tab of the app's navigation from the event configuration. Its url names the feature it
 * opens, e.g. dd://agenda/123 opens the agenda of list 123.
 */
public class NavTab implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Title")
    private String title;

    @SerializedName("Url")
    private String url;

    @SerializedName("Icon")
    private String icon;

    /**
     * Whether the icon is one of the app's own or the customer's, known once the icons are cached.
     */
    @SerializedName("IconType")
    private IconType iconType;

    /**
     * First tab whose url opens the leads feature, or null.
     */
    public static NavTab findLeadsTab(List<NavTab> tabs) {
        // A null list gives null instead of throwing, but a null element in the list still throws.
        if (tabs == null) {
            return null;
        }
        for (NavTab tab : tabs) {
            // getMicroAppRequest parses the url on every call, so each lookup re-parses every tab
            // up to the match.
            if (tab.getMicroAppRequest().getFeatureType() == FeatureType.LEADS) {
                return tab;
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public IconType getIconType() {
        return iconType;
    }

    public void setIconType(IconType iconType) {
        this.iconType = iconType;
    }

    /**
     * The tab as a link, carrying its url and title.
     */
    public DeepLink getLink() {
        DeepLink link = new DeepLink();
        link.setUrl(url);
        link.setTitle(title);
        return link;
    }

    /**
     * Reads the feature from the url's host, its argument from the first path segment and its
     * query parameters. A tab without a url gives the default request (ERROR feature).
     */
    public MicroAppRequest getMicroAppRequest() {
        MicroAppRequest request = new MicroAppRequest();
        if (url == null) {
            return request;
        }
        Uri uri = Uri.parse(url);
        // getHost is null for a url without an authority, such as "agenda". The result then
        // depends on what FeatureType.fromName does with null.
        request.setMicroApps(FeatureType.fromName(uri.getHost()));
        List<String> segments = uri.getPathSegments();
        if (!segments.isEmpty()) {
            request.setId(segments.get(0));
        }
        // Query lookups on opaque uris such as mailto: throw, so those uris are skipped.
        if (!uri.isOpaque()) {
            request.parseQueryParameters(uri);
        }
        return request;
    }
}
