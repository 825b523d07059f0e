package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice of a survey question, read from the question's Options JSON.
 */
public class SurveyOption implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * Gson leaves this at 0 when the JSON has no DisplayOrder, so such options sort as order 0.
     */
    @SerializedName("DisplayOrder")
    private int displayOrder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
