/*
 * Represents a message tied to a beacon, identified by beacon id plus major and minor ids, read
 * from a database row or JSON and written back as ContentValues. Start and end times pass through
 * the database as epoch milliseconds, with 0 standing for no time. getTypeName maps the numeric
 * message type to a name, and isActiveAt decides whether the message still applies at a given
 * moment.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BeaconMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("BeaconId")
    private String beaconId;

    @SerializedName("MajorId")
    private int majorId;

    @SerializedName("MinorId")
    private int minorId;

    @SerializedName("BeaconMessageType")
    private int beaconMessageType;

    @SerializedName("SecondsToTrigger")
    private int secondsToTrigger;

    @SerializedName("Name")
    private String name;

    @SerializedName("Title")
    private String title;

    @SerializedName("Body")
    private String body;

    @SerializedName("ActionButtonText")
    private String actionButtonText;

    @SerializedName("ActionButtonLink")
    private String actionButtonLink;

    @SerializedName("HasSeen")
    private boolean hasSeen;

    /**
     * millisecondsToTrigger is neither read from the cursor nor written to ContentValues, so it is
     * set only through Gson or its setter.
     */
    @SerializedName("MillisecondsToTrigger")
    private int millisecondsToTrigger;

    @SerializedName("StartTime")
    private Date startTime;

    @SerializedName("EndTime")
    private Date endTime;

    /**
     * Reads by fixed column position: 1 id, 2 beacon id, 3 major, 4 minor, 5 type, 6 seconds to
     * trigger, 7 name, 8 title, 9 body, 10 button text, 11 button link, 12 start, 13 end, 14 seen
     * flag.
     */
    public BeaconMessage(Cursor cursor) {
        this.id = cursor.getString(1);
        this.beaconId = cursor.getString(2);
        this.majorId = cursor.getInt(3);
        this.minorId = cursor.getInt(4);

        this.beaconMessageType = cursor.getInt(5);
        this.secondsToTrigger = cursor.getInt(6);
        this.name = cursor.getString(7);
        this.title = cursor.getString(8);

        this.body = cursor.getString(9);
        this.actionButtonText = cursor.getString(10);
        this.actionButtonLink = cursor.getString(11);
        // Only a stored 1 counts as seen; any other number reads as unseen.
        this.hasSeen = cursor.getInt(14) == 1;

        // A null column and a stored 0 both leave startTime null, which matches the 0 that
        // toContentValues writes for a missing time.
        if (!cursor.isNull(12)) {
            long startTimeLong = cursor.getLong(12);
            if (startTimeLong != 0) {
                this.startTime = new Date(startTimeLong);
            }
        }

        if (!cursor.isNull(13)) {
            long endTimeLong = cursor.getLong(13);
            if (endTimeLong != 0) {
                this.endTime = new Date(endTimeLong);
            }
        }
    }

    public int getMillisecondsToTrigger() {
        return millisecondsToTrigger;
    }

    public void setMillisecondsToTrigger(int millisecondsToTrigger) {
        this.millisecondsToTrigger = millisecondsToTrigger;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    public int getSecondsToTrigger() {
        return secondsToTrigger;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getActionButtonLink() {
        return actionButtonLink;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("beacon_message_id", id);
        values.put("beacon_id", beaconId);
        values.put("major_id", majorId);
        values.put("minor_id", minorId);
        values.put("beacon_message_type", beaconMessageType);
        values.put("seconds_to_trigger", secondsToTrigger);
        values.put("name", name);
        values.put("title", title);
        values.put("body", body);
        values.put("action_button_text", actionButtonText);
        values.put("action_button_link", actionButtonLink);
        // The flag is stored as 1 or 0 so that the cursor constructor's comparison with 1 reads it
        // back.
        values.put("has_seen", hasSeen ? 1 : 0);

        if (startTime != null) {
            values.put("start_time", startTime.getTime());
        } else {
            // 0 marks a missing time, and the cursor constructor turns it back into null.
            values.put("start_time", 0);
        }

        if (endTime != null) {
            values.put("end_time", endTime.getTime());
        } else {
            values.put("end_time", 0);
        }

        return values;
    }

    /**
     * Any type outside 1 to 4 yields the empty string, not null.
     */
    public String getTypeName() {
        if (beaconMessageType == 1) {
            return "welcome";
        } else if (beaconMessageType == 2) {
            return "surveyorpoll";
        } else if (beaconMessageType == 3) {
            return "content";
        } else if (beaconMessageType == 4) {
            return "sponsored";
        } else {
            return "";
        }
    }

    /**
     * A seen message is never active. If either bound is missing, the message counts as active at
     * any time; otherwise both bounds are inclusive, so with start 1000 and end 2000 the times
     * 1000 and 2000 are active and 2001 is not.
     */
    public boolean isActiveAt(long timeMillis) {
        if (hasSeen) {
            return false;
        }
        if (startTime == null || endTime == null) {
            return true;
        }
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();

        return timeMillis >= startTimeLong && timeMillis <= endTimeLong;
    }

    @Override
    public String toString() {
        return "BeaconMessage{" +
            "actionButtonLink='" + actionButtonLink + '\'' +
            ", beaconId='" + beaconId + '\'' +
            ", majorId=" + majorId +
            ", minorId=" + minorId +
            ", beaconMessageType=" + beaconMessageType +
            ", secondsToTrigger=" + secondsToTrigger +
            ", name='" + name + '\'' +
            ", title='" + title + '\'' +
            ", body='" + body + '\'' +
            ", actionButtonText='" + actionButtonText + '\'' +
            ", startTime=" + startTime +
            ", endTime=" + endTime +
            ", millisecondsToTrigger=" + millisecondsToTrigger +
            ", hasSeen=" + hasSeen +
            '}';
    }
}
