/*
 * Read-only topic entry that Gson fills from the keys Description, TopicId, Controller and Icon.
 * It has no setters and no equality of its own, so instances compare by identity.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicItem implements Serializable {

    @SerializedName("Description")
    private String  description;
    @SerializedName("TopicId")
    private String  topicId;
    @SerializedName("Controller")
    private String  controller;
    @SerializedName("Icon")
    private String  icon;

    public String getDescription() {
        return description;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getController() {
        return controller;
    }

    public String getIcon() {
        return icon;
    }
}
