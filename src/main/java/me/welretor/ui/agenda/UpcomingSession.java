package me.welretor.ui.agenda;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.model.UserProfile;

/**
 * Session of the user's agenda that starts soon, as the activity feed's upcoming session card
 * carries it: the session's name, place and times, and who else attends it.
 */
public class UpcomingSession implements Serializable {
    /**
     * Changing this makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson maps these JSON keys by exact, case-sensitive name. A key missing from the payload
     * leaves the field null, or 0 for the count.
     */
    @SerializedName("ItemId")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Location")
    private String location;

    @SerializedName("StartTime")
    private Date startTime;

    @SerializedName("EndTime")
    private Date endTime;

    @SerializedName("AttendingCount")
    private int attendingCount;

    @SerializedName("Attendees")
    private List<UserProfile> attendees;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The session's location, or an empty string when it has none. */
    public String getLocation() {
        return location == null ? "" : location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getAttendingCount() {
        return attendingCount;
    }

    /** The attendees sent with the card, or an empty list when none were sent. */
    public List<UserProfile> getAttendees() {
        // The empty list is new on each call and is not kept, so adding to it changes nothing
        // here.
        return attendees == null ? new ArrayList<UserProfile>() : attendees;
    }
}
