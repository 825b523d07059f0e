package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One question of a survey, stored in the survey_questions table with its options as JSON text.
 * Type 1 is a free response, type 2 a choice between the options.
 */
public class SurveyQuestion extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("SurveyId")
    private String surveyId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("Type")
    private int type;

    @SerializedName("Options")
    private List<SurveyOption> options;

    @SerializedName("MinSelections")
    private int minSelections;

    @SerializedName("MaxSelections")
    private int maxSelections;

    @SerializedName("Points")
    private int points;

    @SerializedName("DisplayOrder")
    private int displayOrder;

    public SurveyQuestion() {
    }

    /**
     * Reads a row of ListQueries.SurveyQuestionColumns.surveyQuestionColumns: _id, description,
     * name, options, question_id, survey_id, type, updated, min_selections, max_selections,
     * points, survey_display_order, in that order.
     */
    public SurveyQuestion(Cursor c) {
        // Index 0 is the row's _id and is not read. The question's own id is question_id, at index
        // 4.
        description = c.getString(1);
        name = c.getString(2);
        // A NULL options column parses to null options; getOptions turns that into an empty list.
        options = gson.fromJson(c.getString(3), new TypeToken<List<SurveyOption>>(){}.getType());
        id = c.getString(4);
        surveyId = c.getString(5);
        type = c.getInt(6);
        // updated is kept as epoch milliseconds. A question saved without one reads back as
        // Date(0), not null.
        updated = new Date(c.getLong(7));
        minSelections = c.getInt(8);
        maxSelections = c.getInt(9);
        points = c.getInt(10);
        displayOrder = c.getInt(11);
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    /**
     * Never null: a question stored without options gives an empty list, which callers sort in
     * place.
     */
    public List<SurveyOption> getOptions() {
        // The new list is kept on the object, so a caller's in-place sort still holds on later
        // calls.
        if (options == null) {
            options = new ArrayList<>();
        }
        return options;
    }

    public int getMinSelections() {
        return minSelections;
    }

    public int getMaxSelections() {
        return maxSelections;
    }

    /**
     * Columns of the survey_questions table; the options go in as one JSON text column.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("question_id", id);
        values.put("survey_id", surveyId);
        values.put("updated", updated != null ? updated.getTime() : 0L);
        values.put("description", description);
        values.put("name", name);
        values.put("type", type);
        // A null list is written as the JSON text "null", which reads back as null options.
        values.put("options", gson.toJson(options));
        values.put("min_selections", minSelections);
        values.put("max_selections", maxSelections);
        values.put("points", points);
        values.put("survey_display_order", displayOrder);
        return values;
    }
}
