/*
 * Carries the single MeetingID value that Gson reads from a response body. Nothing sets it besides
 * deserialization, and toString shows it.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateMeetingResponse implements Serializable {

    @SerializedName("MeetingID")
    private String meetingId;

    public String getMeetingId() {
        return meetingId;
    }

    @Override
    public String toString() {
        return "CreateMeetingResponse{" +
                "meetingID='" + meetingId + '\'' +
                '}';
    }
}
