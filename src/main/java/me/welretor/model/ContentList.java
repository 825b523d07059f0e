/*
 * Holds a content list's name, description, type, sort order, visibility and group. It is loaded
 * from JSON or from a local cursor row and written back as ContentValues.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class ContentList extends BaseModel {

    private static final long serialVersionUID = 1L;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("Type")
    private ListType type;
    @SerializedName("Sort")
    private SortOrder sort;
    @SerializedName("IsHidden")
    private boolean hidden;
    @SerializedName("ListGroupId")
    private String listGroupId;

    public ContentList() {
    }

    /**
     * Columns are read by position. Type and sort come from enum ordinals, so an out-of-range
     * number throws, and hidden is true only for exactly 1.
     */
    public ContentList(Cursor c) {
        this.id = c.getString(1);
        this.name = c.getString(2);
        this.description = c.getString(3);
        this.type = ListType.values()[c.getInt(4)];
        this.sort = SortOrder.values()[c.getInt(5)];
        this.hidden = c.getInt(7) == 1;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    /**
     * What the content screen resolves this list by: its list id.
     */
    public String getNavLinkResolverUri() {
        return getId();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("list_id", getId());
        values.put("name", name);
        values.put("description", description);
        // Type and sort are stored as ordinals, so both must be non-null, and the enum order must
        // match what the cursor constructor reads back.
        values.put("type", type.ordinal());
        values.put("sort", sort.ordinal());
        values.put("group_id", listGroupId);
        values.put("is_hidden", hidden);
        return values;
    }
}
