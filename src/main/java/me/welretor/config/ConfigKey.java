/*
 * Names configuration settings as enum constants, each holding the exact string key that
 * getConfigKey returns. The constant name and its key string do not always match, so anything
 * keyed by the string depends on that literal, not on name().
 */
package me.welretor.config;

/**
 * Renaming a constant leaves its key unchanged, but editing a string changes the value
 * getConfigKey returns for that constant.
 */
public enum ConfigKey {
    ENABLE_SEARCH_ALL_USERS("EnableSearchAllUsers"),
    DISABLE_ITEM_ADDITIONS("DisableItemAdditions"),
    PRIVACY_POLICY_URL("PrivacyPolicyURL"),
    SHOW_USER_BADGES("ShowUserBadges"),
    START_APP_URL("StartAppUrl"),
    FAVORITES_ENABLED("FavoritesEnabled"),
    REGISTER_WITH_SOCIAL_NETWORKS("RegisterWithSocialNetworks"),
    REGISTRATION_ENABLED("RegistrationEnabled"),
    ENABLE_PEOPLE_MATCHING("EnablePeopleMatching"),
    EMAIL_INVITE_BODY("EmailInviteBody"),
    EMAIL_INVITE_TITLE("EmailInviteTitle"),
    SOCIAL_NETWORKS("SocialNetworks"),
    SUPPORT_EMAIL("SupportEmail"),
    ENABLE_RATINGS("EnableRatings"),
    ENABLE_MY_AGENDA("EnableMyAgenda"),
    REQUIRED_FIELDS_FOR_REGISTRATION("RequiredFieldsForRegistration"),
    REQUIRED_FIELDS_FOR_SETTINGS("RequiredFieldsForSettings"),
    SHOW_CHECKIN_LEADERBOARD("ShowCheckInLeaderboard"),
    EXHIBITOR_REQUEST_INFORMATION_ENABLED("ExhibitorRequestInformationEnabled"),
    EXHIBITOR_MESSAGING_ENABLED("ExhibitorMessagingEnabled"),
    BADGE_SCAN_PARSE_EXPRESSION("BadgeScanParseExpression"),
    BADGE_SCAN_PARSE_GROUPS("BadgeScanParseGroups"),
    /**
     * The key string is plural (UseOldMaps) while the constant is singular; search by the string
     * when tracing this setting.
     */
    USE_OLD_MAP("UseOldMaps"),
    USE_AGENDA_FOR_MYAGENDA("UseMyAgendaAsAgenda"),
    NEW_PROFILE_ENABLED("NewUserProfileEnabled"),
    EXHIBITOR_ADVERTISING_ENABLED("ExhibitorAdvertisingEnabled"),
    NOW_BUTTON_ENABLED("NowButtonEnabled"),
    ENABLE_LINKEDIN_PROFILE_IMPORT("EnableLinkedInProfileImport"),
    WAITLIST_ENABLED("WaitlistEnabled"),
    SESSION_NOTIFICATIONS_ENABLED("EnableSessionNotifications"),
    ENABLE_DIRECT_MESSAGING("EnableDirectMessaging"),
    ENABLE_SESSION_NOTES("EnableSessionNotes"),
    DISABLE_STATUS_UPDATE("DisableStatusUpdate"),
    /**
     * The key is EnableSessionScans, which shares no words with the constant name.
     */
    ENABLE_ATTENDEE_TRACKING("EnableSessionScans"),
    SESSION_CHANNELS_ENABLED("SessionChannelsEnabled"),
    ENABLE_PEOPLE_RECOMMENDATIONS("EnablePeopleRecommendation"),
    ENABLE_SESSION_RECOMMENDATION("EnableSessionRecommendation"),
    /**
     * The key EnableAvailability does not contain the word Meeting from the constant name.
     */
    MEETING_AVAILABILITY_ENABLED("EnableAvailability"),
    ENABLE_EXHIBITOR_DATA_SYNC("EnableExhibitorDataSync"),
    DELETE_NOTES_ON_LOGOUT("DeleteNotesOnLogout"),
    ENABLE_OFFLINE_FILES_DOWNLOAD("EnableOfflineFilesDownload"),
    ENABLE_FAVORITE_CUSTOM_ERROR_MESSAGE("EnableFavoriteCustomErrors"),
    REACT_ACTIVITY_CARD_URL("ReactActivityFeedCardsURL"),
    DISABLE_BEACON_MESSAGE("DisableBeaconMessage"),
    /**
     * The key LandingUrls differs from the constant name; as the last constant it ends with the
     * semicolon that precedes the fields.
     */
    REACT_LANDING_PAGES_URL("LandingUrls");

    /**
     * Set once by the constructor from the literal given with each constant, and returned
     * unchanged by getConfigKey.
     */
    private final String configKey;

    ConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
