/*
 * A Gson-mapped model of an event's details, filled either from the JSON keys BundleId,
 * Description, EventId, Name, StartDate and EndDate or through the setters. The class has setters
 * only, so it writes these values but does not read them back itself. How the two Date fields are
 * parsed depends on the date format of the Gson instance.
 */
package me.welretor.reactsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EventDetails {

    @SerializedName("BundleId")
    private String bundleId;

    @SerializedName("Description")
    private String description;

    @SerializedName("EventId")
    private String eventId;

    @SerializedName("Name")
    private String name;

    @SerializedName("StartDate")
    private Date startDate;

    @SerializedName("EndDate")
    private Date endDate;

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
