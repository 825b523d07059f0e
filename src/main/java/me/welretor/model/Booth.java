/*
 * Represents a floor-plan booth with its number, its position and size, and its level, and turns
 * itself into content-provider operations for BoothTable. A disabled booth becomes a delete of its
 * row by id URI. Any other booth becomes an insert of its column values at that same URI.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import me.welretor.db.provider.BoothTable;

public class Booth extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("BoothNumber")
    private String boothNumber;

    @SerializedName("Top")
    private double top;

    @SerializedName("Height")
    private double height;

    @SerializedName("Left")
    private double left;

    @SerializedName("Width")
    private double width;

    @SerializedName("LevelId")
    private String levelId;

    @Override
    public String toString() {
        return "Booth [boothNumber=" + boothNumber + ", top=" + top + ", height="
                + height + ", left=" + left + ", width=" + width + ", levelId="
                + levelId + "]";
    }

    @Override
    public ArrayList<ContentProviderOperation> buildOperations(Object... args) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if (isDisabled()) {
            operations.add(ContentProviderOperation.newDelete(BoothTable.byIdUri(getId())).build());
        } else {
            ContentValues values = toContentValues();
            operations.add(ContentProviderOperation.newInsert(BoothTable.byIdUri(getId())).withValues(values).build());
        }

        return operations;
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        // The booth number goes into the booth_name column.
        values.put("booth_name", boothNumber);
        // Position and size are copied unchanged from the Gson-mapped doubles.
        values.put("left", left);
        values.put("height", height);
        values.put("top", top);
        values.put("width", width);
        values.put("level_id", levelId);
        return values;
    }
}
