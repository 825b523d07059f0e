/*
 * Maps a display label to one of three meeting availability settings by comparing it, ignoring
 * case, against the three label constants.
 */
package me.welretor.api.model.v2.availability;

public enum MeetingAvailability {
    MEETING_AVAILABILITY_NOT_ENABLED,
    MEETING_AVAILABILITY_WITH_EXHIBITORS,
    MEETING_AVAILABILITY_WITH_ANYONE;

    public static final String SHOW_ALL_AVAILABILITY_TO_EVERYONE = "Show All Availability to Everyone";
    public static final String SHOW_EXHIBITOR_AVAILABILITY_TO_ATTENDEES_ONLY = "Show Exhibitor Availability to Attendees Only";
    public static final String SHOW_NO_AVAILABILITY = "Show No Availability";

    public static MeetingAvailability fromLabel(String label) {
        if (SHOW_NO_AVAILABILITY.equalsIgnoreCase(label)) return MEETING_AVAILABILITY_NOT_ENABLED;
        if (SHOW_EXHIBITOR_AVAILABILITY_TO_ATTENDEES_ONLY.equalsIgnoreCase(label))
            return MEETING_AVAILABILITY_WITH_EXHIBITORS;
        if (SHOW_ALL_AVAILABILITY_TO_EVERYONE.equalsIgnoreCase(label))
            return MEETING_AVAILABILITY_WITH_ANYONE;
        // A label that matches no constant falls back to NOT_ENABLED. This includes null, because
        // equalsIgnoreCase returns false for null rather than throwing. For example, "show
        // exhibitor availability to attendees only" gives WITH_EXHIBITORS, while "Everyone" gives
        // NOT_ENABLED.
        return MEETING_AVAILABILITY_NOT_ENABLED;
    }

}
