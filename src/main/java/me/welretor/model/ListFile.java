/*
 * Represents a file attached to a list, with a name, URL and display order. It is loaded from a
 * cursor row and saved back through toContentValues under file_-prefixed column names.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class ListFile extends BaseModel {

    private static final long serialVersionUID = 3859690733186869833L;

    @SerializedName("ListId")
    private String listId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Url")
    private String url;

    @SerializedName("DisplayOrder")
    private int displayOrder;

    /**
     * Column 0 is skipped, then 1 id, 2 name, 3 url, 4 display order and 5 list id. The
     * constructor reads by position, so the query's projection must keep this order.
     */
    public ListFile(Cursor cursor) {
        super();
        id = cursor.getString(1);
        name = cursor.getString(2);
        url = cursor.getString(3);
        displayOrder = cursor.getInt(4);
        listId = cursor.getString(5);
    }

    public String getListId() {
        return listId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ContentValues toContentValues() {
        ContentValues fileCV = new ContentValues();
        fileCV.put("file_id", getId());
        fileCV.put("file_name", name);
        fileCV.put("file_url", url);
        fileCV.put("file_list_id", listId);
        // Display order is an int, so it is written as 0 when Gson found no DisplayOrder value.
        fileCV.put("file_display_order", displayOrder);
        return fileCV;
    }

    @Override
    public String toString() {
        return "File [listId=" + listId + ", name=" + name + ", url=" + url
                + ", displayOrder=" + displayOrder + ", id=" + id + ", _class=" + className
                + ", updated=" + updated + "]";
    }
}
