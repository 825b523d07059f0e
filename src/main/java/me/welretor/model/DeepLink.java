package me.welretor.model;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed app link: what kind of screen it opens, and the id, path, title or url the screen
 * needs, plus the link's query parameters.
 */
public class DeepLink {

    /**
     * Kinds of link. A dd:// link names its kind in the host, e.g. dd://activityfeed/ is
     * ACTIVITY_FEED, and dd://web?url= is DD_WEB (WEB is an http link); the host is matched ignoring
     * case and underscores.
     */
    public enum LinkType {
        WEB, DD_WEB, REACT, DIGITAL_ATTENDEE_BADGE, ERROR,
        ABOUT, ACTIVITY, ACTIVITY_FEED, AGENDA, CHANNELS, CHECKIN, FAVORITES, FRIENDS, HASHTAG,
        ITEM, LEADERBOARD, LEADS, LEAVE_EVENT, MAP, MEETINGS, MESSAGES, PHOTOFEED, POLL, PROFILE,
        QRCODESCANNER, SHOWUP, SURVEY, TOPIC, TOPICINFO, UPDATE, USERS;

        /**
         * Throws IllegalArgumentException for a name that matches no kind.
         */
        static LinkType fromName(String name) {
            // Underscores are stripped on both sides and Locale.US avoids locale-specific case
            // rules. So "activity_feed", "ActivityFeed" and "activityfeed" all give ACTIVITY_FEED.
            // A null name throws NullPointerException here.
            String key = name.replace("_", "").toUpperCase(Locale.US);
            // Checked before the loop so that "web" never matches WEB. No name ever returns WEB
            // through this method.
            if ("WEB".equals(key)) {
                return DD_WEB;
            }
            for (LinkType type : values()) {
                if (type.name().replace("_", "").equals(key)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown link type: " + name);
        }
    }

    private LinkType type;
    private String id;
    private String path;
    private String title;
    private String url;
    /**
     * Final and never cleared, so later addQueryParameters calls merge into it.
     */
    private final Map<String, String> queryParameters = new HashMap<>();

    public LinkType getType() {
        return type;
    }

    public void setType(LinkType type) {
        this.type = type;
    }

    /**
     * Takes the kind from its name, e.g. a dd:// link's host; an unknown name throws
     * IllegalArgumentException and leaves the type unchanged.
     */
    public void setType(String type) {
        this.type = LinkType.fromName(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The live map, so callers can add entries to it.
     */
    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    /**
     * Copies every query parameter of the uri; for a repeated name the first value is kept. Opaque
     * uris such as mailto: have no query parameters.
     */
    public void addQueryParameters(Uri uri) {
        // Query lookups on an opaque uri throw UnsupportedOperationException, hence the early
        // return.
        if (uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            // put overwrites, so a name already taken from an earlier uri gets this uri's value.
            queryParameters.put(name, uri.getQueryParameter(name));
        }
    }
}
