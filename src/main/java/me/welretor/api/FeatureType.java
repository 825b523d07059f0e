/*
 * Maps feature name strings to constants, matching regardless of case and falling back to UNKNOWN.
 */
package me.welretor.api;

public enum FeatureType {

    TOPIC("topic"),
    AGENDA("agenda"),
    FAVORITES("favorites"),
    PROFILE("profile"),
    LEADERBOARD("leaderboard"),
    TOPICINFO("topicinfo"),
    WEB("web"),
    USERS("users"),
    UNIVERSALFEED("universalFeed"),
    ITEM("item"),
    UPDATE("update"),
    FRIENDS("friends"),
    BADGES("badges"),
    AGENDAGROUP("agendagroup"),
    SUBJECTS("subjects"),
    SURVEY("survey"),
    SETTINGS("settings"),
    MAP("map"),
    PHOTOFEED("photofeed"),
    ABOUT("about"),
    ACTIVITYFEED("activityfeed"),
    ERROR("error"),
    LEADS("leads"),
    QRCODESCANNER("qrcodescanner"),
    POLL("poll"),
    MESSAGES("messages"),
    CHANNELS("channels"),
    UNKNOWN("unknown"),
    MEETINGS("meetings"),
    TARGETEDOFFERS("targetedoffers"),
    MORE_MENU("more_menu"),
    EXTENSIONS("extensions"),
    NOTIFICATIONS("notifications");

    /**
     * The lookup string, whose case can differ from the constant's name, as with UNIVERSALFEED and
     * "universalFeed".
     */
    private String name;

    private FeatureType(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in declaration order. "UniversalFeed" and "universalfeed" both give
     * UNIVERSALFEED. Null, an empty string or any unlisted name gives UNKNOWN, because
     * equalsIgnoreCase returns false for each.
     */
    public static FeatureType fromName(String featureName) {
        for (FeatureType feature : FeatureType.values()) {
            if (feature.name.equalsIgnoreCase(featureName)) {
                return feature;
            }
        }

        return UNKNOWN;
    }

}
