package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

/**
 * Assigns a survey to a list; a row of the survey_list_mapping table keyed by the mapping id.
 */
public class SurveyListMapping extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("SurveyId")
    private String surveyId;

    @SerializedName("ListId")
    private String listId;

    public String getSurveyId() {
        return surveyId;
    }

    /**
     * Column names must match the survey_list_mapping table. The id from BaseModel is the mapping
     * id and keys the row.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("list_mapping_id", id);
        values.put("list_id", listId);
        values.put("survey_id", surveyId);
        return values;
    }
}
