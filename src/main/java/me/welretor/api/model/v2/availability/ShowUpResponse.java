/*
 * Gson-mapped response that exposes the list under the JSON key "ShowUps" as session attendees.
 */
package me.welretor.api.model.v2.availability;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.SessionAttendee;

public class ShowUpResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson leaves this null when the key is absent, so callers of getShowUps must handle null.
     */
    @SerializedName("ShowUps")
    private List<SessionAttendee> showUps;

    public List<SessionAttendee> getShowUps() {
        return showUps;
    }
}
