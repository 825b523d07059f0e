package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Survey from the event data, stored in the surveys table. The completed and started flags come
 * from the joined survey_reference row, not from the server.
 */
public class Survey extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("ApplicationId")
    private String applicationId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("ItemId")
    private String itemId;

    @SerializedName("IsGlobal")
    private boolean global;

    private boolean completed;

    private boolean started;

    public Survey() {
    }

    /**
     * Reads a row of ListQueries.SurveyColumns.surveyColumns: _id, application_id, complete,
     * started, survey_id, updated, name, description, item_id, is_global, in that order.
     */
    public Survey(Cursor c) {
        applicationId = c.getString(1);
        // Any positive value counts as true; 0 and negative values are false.
        completed = c.getInt(2) > 0;
        started = c.getInt(3) > 0;
        // Column 0 (_id) is skipped. The model id is the survey_id from column 4.
        id = c.getString(4);
        // toContentValues writes 0 for a missing update time, which reads back here as the epoch
        // instant, not null.
        updated = new Date(c.getLong(5));
        name = c.getString(6);
        description = c.getString(7);
        itemId = c.getString(8);
        global = c.getInt(9) > 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Columns of the surveys table; a missing update time is written as 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // complete and started are not written here, so storing a survey leaves its progress flags
        // untouched.
        values.put("survey_id", id);
        // SQLite binds the Boolean as 1 or 0, which the cursor constructor reads back with getInt.
        values.put("is_global", global);
        values.put("item_id", itemId);
        values.put("application_id", applicationId);
        values.put("updated", updated != null ? updated.getTime() : 0L);
        values.put("name", name);
        values.put("description", description);
        return values;
    }
}
