package me.welretor.ui.agenda.attendeescan;

/**
 * One attendee scanned for a session. A scan the server matched to no user (or to one not stored)
 * gets the localized "attendee" as last name and no first name.
 */
public class ScannedAttendee {
    /**
     * Null or blank when the scan matched no user.
     */
    public String userId;
    public String firstName;
    public String lastName;
    public String imageUrl;
    /**
     * When the scan was made, in epoch milliseconds.
     */
    public long scanTime;

    public ScannedAttendee(String userId, String firstName, String lastName, String imageUrl, long scanTime) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
        this.scanTime = scanTime;
    }
}
