/*
 * Represents a named user group read from JSON or a database row and written as ContentValues,
 * while buildGroupUserValues builds a row linking a group user id to a group id. The checked flag
 * is neither read from the cursor nor written.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class UserGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;

    @SerializedName("Checked")
    private boolean checked;

    public UserGroup() {
    }

    /**
     * Column 1 holds the id and column 2 the name, so the query's column order must match these
     * positions.
     */
    public UserGroup(Cursor cursor) {
        name = cursor.getString(2);
        id = cursor.getString(1);
    }

    public static ContentValues buildGroupUserValues(String groupUserId, String groupId) {
        ContentValues values = new ContentValues();

        values.put("group_id", groupId);
        values.put("group_user_id", groupUserId);

        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("group_id", getId());
        values.put("group_name", name);
        return values;
    }

}
