/*
 * Wraps the Meetings array of a response as a list of Meeting2 objects; the list is null if the
 * array is absent.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeetingsResponse extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Meetings")
    private List<Meeting2> meetings;

    public List<Meeting2> getMeetings() {
        return meetings;
    }
}
