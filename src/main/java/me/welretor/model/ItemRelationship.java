/*
 * Gson-mapped typed link from a source item to a target item; toContentValues flattens it into a
 * row keyed by the relationship id that holds both item ids and the type string as given.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class ItemRelationship extends BaseModel {

    private static final long serialVersionUID = -2555134680144022495L;

    @SerializedName("SourceItemId")
    private String sourceItemId;
    
    @SerializedName("TargetItemId")
    private String targetItemId;
    
    @SerializedName("Type")
    private String type;

    /**
     * Each field is written as it is, so a null id or type becomes a null column value.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("item_relationship_id", getId());
        values.put("source_item_id", sourceItemId);
        values.put("target_item_id", targetItemId);
        values.put("item_relationship_type", type);

        return values;
    }
    

    @Override
    public String toString() {
        return "ItemRelationships [sourceItemId=" + sourceItemId + ", targetItemId=" + targetItemId + ", type=" + type + "]";
    }

}
