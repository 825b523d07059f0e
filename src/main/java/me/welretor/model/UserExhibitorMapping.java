/*
 * Links a user id to an item id, mapped from JSON and written as ContentValues together with the
 * mapping id. equals compares the disabled flag, id, update time, item id and user id. hashCode
 * mixes in those same fields plus the base class hash of class name and update time.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class UserExhibitorMapping extends BaseModel{

    private static final long serialVersionUID = 1L;

    @SerializedName("ItemId")
    private String itemId;

    @SerializedName("UserId")
    private String userId;

    /**
     * The model's id goes into mapping_id; the update time and the disabled flag are not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mapping_id", id);
        values.put("item_id", itemId);
        values.put("user_id", userId);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof test rather than a class comparison lets instances of subclasses compare
        // equal to this class.
        if (!(o instanceof UserExhibitorMapping)) return false;
        UserExhibitorMapping that = (UserExhibitorMapping) o;
        return isDisabled() == that.isDisabled() &&
                (id != null ? id.equals(that.id) : that.id == null) &&
                (updated != null ? updated.equals(that.updated) : that.updated == null) &&
                (itemId != null ? itemId.equals(that.itemId) : that.itemId == null) &&
                (userId != null ? userId.equals(that.userId) : that.userId == null);
    }

    @Override
    public String toString() {
        return "UserExhibitorMappingTable{" +
                "itemId='" + itemId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (isDisabled() ? 1 : 0);
        return result;
    }
}
