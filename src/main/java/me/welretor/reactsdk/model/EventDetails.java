package me.welretor.reactsdk.model;

import com.google.gson.a.c_2;

import java.util.Date;

/**
 * Fields are bound by the serialized names in the annotations, so renaming a Java field is
 * harmless but changing an annotation name breaks the mapping.
 */
public class EventDetails {

    @c_2(a = "BundleId")
    private String bundleId;

    @c_2(a = "Description")
    private String description;

    @c_2(a = "EventId")
    private String eventId;

    @c_2(a = "Name")
    private String name;

    /**
     * Start and end dates are stored as given; nothing here checks that the end follows the start.
     */
    @c_2(a = "StartDate")
    private Date startDate;

    @c_2(a = "EndDate")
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
