package me.welretor.model;

import android.database.Cursor;

/**
 * Link between a survey and the item it was taken for, with the user's progress on it; a row of
 * the survey_reference table.
 */
public class SurveyReference {

    /**
     * The Cursor constructor does not set this, so it stays null for references read from
     * survey_reference.
     */
    private String itemMappingId;
    private String surveyId;
    private String itemId;
    private boolean started;
    private boolean completed;

    public SurveyReference() {
    }

    /**
     * Reads a row of ListQueries.SurveyReferenceColumns.surveyReferenceColumns: _id, item_id,
     * complete, started, survey_id, in that order.
     */
    public SurveyReference(Cursor c) {
        // Index 0 is _id and is not read. complete and started are stored as integers, and any
        // value above 0 reads as true.
        itemId = c.getString(1);
        completed = c.getInt(2) > 0;
        started = c.getInt(3) > 0;
        surveyId = c.getString(4);
    }

    /**
     * The item mapping the reference was made from; null for references made on the device.
     */
    public String getNote() {
        return itemMappingId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
