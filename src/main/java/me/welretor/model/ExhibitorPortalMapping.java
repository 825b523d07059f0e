/*
 * Links an item id to an exhibitor portal id and is read by Gson. toContentValues turns the pair
 * into a ContentValues row, keyed by the inherited id, under the columns mapping_id, item_id and
 * exhibitor_portal_id. equals and hashCode look at the two ids, the inherited updated value and
 * the disabled flag, but not the inherited id.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class ExhibitorPortalMapping extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("ItemId")
    private String itemId;

    @SerializedName("ExhibitorPortalId")
    private String exhibitorPortalId;

    /**
     * The column names are plain string literals, so they must match the table's schema. A null
     * field is stored as a null value in its column.
     */
    public ContentValues toContentValues() {
        ContentValues expMapContentValues = new ContentValues();
        expMapContentValues.put("mapping_id", id);
        expMapContentValues.put("item_id", itemId);
        expMapContentValues.put("exhibitor_portal_id", exhibitorPortalId);

        return expMapContentValues;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass, so a subclass may compare equal. Two null ids
        // count as equal.
        if (!(o instanceof ExhibitorPortalMapping)) return false;

        final ExhibitorPortalMapping that = (ExhibitorPortalMapping) o;

        if (isDisabled() != that.isDisabled()) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        if (exhibitorPortalId != null ? !exhibitorPortalId.equals(that.exhibitorPortalId) : that.exhibitorPortalId != null) return false;
        return updated != null ? updated.equals(that.updated) : that.updated == null;

    }

    @Override
    public String toString() {
        return "ExhibitorPortalMapping{" +
                "itemId='" + itemId + '\'' +
                ", exhibitorPortalId='" + exhibitorPortalId + '\'' +
                '}';
    }

    /**
     * Leaves out super.hashCode because equals does not check the base fields. Objects that
     * equals calls the same therefore hash the same.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (exhibitorPortalId != null ? exhibitorPortalId.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + (isDisabled() ? 1 : 0);
        return result;
    }
}
