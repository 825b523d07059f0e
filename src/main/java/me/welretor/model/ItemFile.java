/*
 * Gson-mapped file attached to the item named by itemId. It can be read from a local row by fixed
 * column index and written back through toContentValues under item_file_ column names.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemFile extends BaseModel implements Serializable {

    private static final long serialVersionUID = -5134729260538091524L;
    
    /**
     * rowId and downloaded are transient local state: only the Cursor constructor fills them,
     * toContentValues does not write them, and Gson and Java serialization drop them.
     */
    public transient long rowId;
    
    public transient boolean downloaded;
    
    @SerializedName("Name")
    private String name;
    
    @SerializedName("Url")
    private String url;
    
    @SerializedName("DisplayOrder")
    private int displayOrder;

    @SerializedName("ItemId")
    private String itemId;

    public ItemFile() {
    }

    public ItemFile(Cursor c) {
        id = c.getString(1);
        name = c.getString(2);
        url = c.getString(3);
        displayOrder = c.getInt(4);
        itemId = c.getString(5);
        rowId = c.getLong(6);
        // Only a stored value of exactly 1 counts as downloaded; any other integer reads as false.
        downloaded = c.getInt(7) == 1;
    }

    public String getName() {
        return name;
    }

    public String getItemId() {
        return itemId;
    }

    public String getUrl() {
        return url;
    }

    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("item_file_id", getId());
        values.put("item_file_name", name);
        values.put("item_file_url", url);
        values.put("item_file_item_id", itemId);
        values.put("item_file_display_order", displayOrder);

        return values;
    }

    @Override
    public String toString() {
        return "ItemFiles [itemId=" + itemId + ", name=" + name + ", url=" + url + ", displayOrder=" + displayOrder + "]";
    }

}
