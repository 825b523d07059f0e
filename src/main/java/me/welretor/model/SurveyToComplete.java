/*
 * Pairs a survey with an item and the points it awards, as read by Gson, plus two transient fields
 * that only release() fills. release() reads the item's list type from the local encrypted
 * database and checks AppPreferences for whether the survey is complete. equals and hashCode
 * include both transient fields, so their results can change when release() runs. createTracker
 * turns the pair into an analytics value.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.ScreenTypeResolver.SettableValue;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.util.Logger;
import me.welretor.util.Releasable;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SurveyToComplete extends BaseModel implements Releasable{
    private static final long serialVersionUID = 1L;

    @SerializedName("ItemId")
    private String          itemId;
    @SerializedName("ItemName")
    private String          itemName;
    @SerializedName("SurveyId")
    private String          surveyId;
    @SerializedName("SurveyName")
    private String          surveyName;
    @SerializedName("SurveyPoints")
    private int             surveyPoints;

    /**
     * Transient, so neither Gson nor Java serialization keeps it; it stays null until release()
     * runs.
     */
    private transient ListType type;
    /**
     * Transient; set to true when AppPreferences does not report this survey and item as complete.
     */
    private transient boolean isMismatched;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public int getSurveyPoints() {
        return surveyPoints;
    }

    public ListType getType() {
        return type;
    }

    /**
     * Builds a SettableValue keyed by the survey id and carrying the item id. Any exception is
     * logged and null is returned, so callers must handle null.
     */
    public SettableValue createTracker() {
        try {
            final SettableValue tracker = new SettableValue(surveyId);
            tracker.setValue(itemId);
            return tracker;
        } catch (Exception e) {
            Logger.error("Exception creating SurveyToComplete Tracker Object", e.toString(), e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "SurveysToComplete{" + "itemId='" + itemId + '\'' + ", itemName='" + itemName + '\'' + ", surveyId='"
                + surveyId + '\'' + ", surveyName='" + surveyName + '\'' + ", surveyPoints=" + surveyPoints + '}';
    }

    @Override
    public void release() {
        ListType answer = ListType.UNSPECIFIED;
        SQLiteDatabase db = DatabaseHelper.getInstance(WelreTorApplication.getInstance()).getReadableDb();
        // The inner select finds the item's list_id in items, and the outer select reads that
        // list's type column. The only bound argument is the item id.
        String rawQuery = String.format("SELECT %s FROM %s WHERE %s = (SELECT %s FROM %s WHERE id = ?)", "type",
                "list", "list_id", "list_id", "items");
        String[] selectionArgs = new String[] { this.itemId };
        try (Cursor c = db.rawQuery(rawQuery, selectionArgs)) {
            c.moveToFirst();
            // The stored integer is used as an index into ListType.values(), so 0 maps to the
            // first declared constant, and reordering ListType changes what stored rows mean. An
            // out-of-range number throws and is caught below.
            answer = ListType.values()[ c.getInt(0) ];
        } catch (Exception e){
            // the type stays UNSPECIFIED when the lookup fails
        }

        type = answer;
        // Evaluated even when the type lookup failed.
        isMismatched = !AppPreferences.isSurveyComplete(this.surveyId, this.itemId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SurveyToComplete that = (SurveyToComplete) o;
        return surveyPoints == that.surveyPoints && Objects.equals(itemId, that.itemId) && Objects.equals(itemName,
                that.itemName) && Objects.equals(surveyId, that.surveyId) && Objects.equals(surveyName,
                that.surveyName) && Objects.equals(type, that.type) && Objects.equals(isMismatched,
                that.isMismatched);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemId, itemName, surveyId, surveyName, surveyPoints, type, isMismatched);
    }
}
