/*
 * Request body pairing a user id with notes text under the keys "UserId" and "Notes". Both stay
 * null until their setters are called.
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserNote implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("Notes")
    private String notes;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
