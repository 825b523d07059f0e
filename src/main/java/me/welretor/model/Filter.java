/*
 * Models one filter option in a filter group, built either by Gson from JSON or from a database
 * cursor row. toContentValues writes it back as a row and copies the group's name, list id and
 * type into that row. When no group is passed in, it queries the content provider for the group by
 * filterGroupId and builds it from the first row. isApplied is the only field with a setter, so it
 * is the value callers change between reading and writing.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.annotations.SerializedName;

import me.welretor.WelreTorApplication;
import me.welretor.db.DatabaseContracts;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

public class Filter extends BaseModel {

    private static final long serialVersionUID = -5950414976356967472L;

    @SerializedName("Name")
    private String name;

    @SerializedName("FilterGroupId")
    private String filterGroupId;

    @SerializedName("FilterGroupName")
    private String filterGroupName;

    @SerializedName("ListId")
    private String listId;

    @SerializedName("Color")
    private String color;

    @SerializedName("IsApplied")
    private boolean isApplied;

    public Filter() {
        super();
    }

    /**
     * Reads by fixed column positions: 1 id, 2 group id, 3 name, 4 group name, 5 list id, 6
     * applied flag and 7 color. Column 0 is skipped, and the projection used for the query must
     * keep this order.
     */
    public Filter(Cursor cursor) {
        super();
        setId(cursor.getString(1));
        filterGroupId = cursor.getString(2);
        name = cursor.getString(3);
        filterGroupName = cursor.getString(4);
        listId = cursor.getString(5);
        color = cursor.getString(7);
        // The flag is stored as an integer, and any value above zero means applied.
        isApplied = cursor.getInt(6) > 0;

    }

    public String getName() {
        return name;
    }

    public String getFilterGroupId() {
        return filterGroupId;
    }

    public String getGroupName() {
        return filterGroupName;
    }

    public String getColor() {
        return color;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean isApplied) {
        this.isApplied = isApplied;
    }

    public ContentValues toContentValues(FilterGroup filterGroup) {
        ContentValues filterCV = new ContentValues();
        filterCV.put("filter_id", id);
        filterCV.put("filter_name", name);
        filterCV.put("filter_group_id", filterGroupId);
        filterCV.put("color", color);
        // Put as a Boolean, which SQLite stores as 1 or 0.
        filterCV.put("filer_is_applied", isApplied);
        // Without a group given, it is looked up from the database
        if(filterGroup==null) {
            final Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(
                    DatabaseContracts.FilterTable.getFilterGroupUri(filterGroupId),
                    ListQueries.FilterGroupColumns.filterGroupColumns, null, null, null);
            // dumpCursor restores the cursor's position after printing, so moveToNext below still
            // lands on the first row.
            DatabaseUtils.dumpCursor(cursor);
            // A failure while reading the group is logged and swallowed. The row is then returned
            // without the group columns.
            try {
                if (cursor != null && cursor.moveToNext()) {
                    filterGroup = new FilterGroup(cursor);
                }
            } catch(Exception e) {
                Logger.error(Logger.TAG, e.toString(), e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        // If no group was given and none was found, the group name, list id and type columns are
        // simply absent from the values.
        if(filterGroup != null) {
            filterCV.put("filter_group_name",
                    filterGroup.getName());
            filterCV.put("list_id",
                    filterGroup.getListId());
            filterCV.put("filter_group_type",
                    filterGroup.getType());
        }

        return filterCV;
    }

    @Override
    public String toString() {
        return "Filter [name=" + name + ", filterGroupId=" + filterGroupId
                + ", filterGroupName=" + filterGroupName + ", listId=" + listId + ", id=" + getId()
                + ", _class=" + className + ", updated=" + updated + "]";
    }

}
