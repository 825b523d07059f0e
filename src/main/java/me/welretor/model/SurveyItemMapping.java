package me.welretor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Assigns a survey to an item; cached as a survey_reference row keyed by the mapping id.
 */
public class SurveyItemMapping extends BaseModel {
    /**
     * The JSON names are the server's field names; changing a SerializedName value makes that
     * field parse as null.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("SurveyId")
    private String surveyId;

    @SerializedName("ItemId")
    private String itemId;

    public String getSurveyId() {
        return surveyId;
    }

    public String getItemId() {
        return itemId;
    }
}
