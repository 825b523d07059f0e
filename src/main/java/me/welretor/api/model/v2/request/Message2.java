/*
 * Request body that pairs a message text with the sending user's profile, serialized under the
 * keys "Body" and "Source".
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.welretor.model.UserProfile;

/**
 * POJO to hold a message body and its source.
 */
public class Message2 implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Body")
    private String body;

    /**
     * The whole UserProfile is nested as a JSON object, so each message carries every field that
     * profile maps.
     */
    @SerializedName("Source")
    private UserProfile source;

    public void setBody(String body) {
        this.body = body;
    }

    public void setSource(UserProfile source) {
        this.source = source;
    }
}
