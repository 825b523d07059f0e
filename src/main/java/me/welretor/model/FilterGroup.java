/*
 * Holds a filter group's name, owning list id and type, filled either by Gson or from a cursor
 * row. Filter.toContentValues copies these three values into filter rows.
 */
package me.welretor.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class FilterGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;

    @SerializedName("ListId")
    private String listId;

    @SerializedName("Type")
    private String type;

    /**
     * Reads by position (0 id, 1 name, 2 type, 3 list id), so this must match the projection the
     * cursor was queried with, such as the group columns Filter uses.
     */
    public FilterGroup(Cursor cursor) {
        super();
        setId(cursor.getString(0));
        setName(cursor.getString(1));
        setType(cursor.getString(2));
        setListId(cursor.getString(3));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
