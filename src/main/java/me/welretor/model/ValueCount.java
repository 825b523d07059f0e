/*
 * Gson-mapped pair of a value string and its count, read only through getters; toContentValues
 * stores the value under the column name and the count under count.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class ValueCount extends BaseModel {

    @SerializedName("Value")
    private String value;

    @SerializedName("Count")
    private int count;

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("name", getValue());
        values.put("count", getCount());

        return values;
    }

}
