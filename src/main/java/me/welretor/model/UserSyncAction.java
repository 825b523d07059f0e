/*
 * Describes one user action to sync, with its type, action and mapping ids, free-form metadata and
 * a waitlist flag, mapped from JSON or a database row and written as ContentValues. The type is
 * stored as its enum ordinal, so the row format depends on the order of constants in
 * UserActionType. isSynced comes only from JSON and is neither stored nor read back.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class UserSyncAction {

    @SerializedName("Type")
    private UserActionType type;

    @SerializedName("ActionId")
    private String actionId;

    @SerializedName("MappingId")
    private String mappingId;

    @SerializedName("Metadata")
    private String metadata;

    @SerializedName("IsWaitlisted")
    private boolean waitlisted;

    @SerializedName("IsSynced")
    private boolean isSynced;

    public UserSyncAction(){}

    public UserSyncAction(Cursor cursor){
        // Columns are looked up by name, so their order in the query does not matter; a stored
        // ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.type = UserActionType.values()[cursor.getInt(cursor.getColumnIndex("type"))];
        this.actionId = cursor.getString(cursor.getColumnIndex("action_id"));
        this.mappingId = cursor.getString(cursor.getColumnIndex("mapping_id"));
        this.metadata = cursor.getString(cursor.getColumnIndex("metadata"));
        // A null is_waitlisted value reads as false.
        if(cursor.isNull(cursor.getColumnIndex("is_waitlisted"))){
            this.waitlisted = false;
        }else{
            this.waitlisted = cursor.getInt(cursor.getColumnIndex("is_waitlisted")) == 1;
        }
    }

    public UserActionType getType() {
        return type;
    }

    public void setType(UserActionType type) {
        this.type = type;
    }

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean isWaitlisted() {
        return waitlisted;
    }

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException.
     */
    public void setWaitlisted(Boolean waitlisted) {
        this.waitlisted = waitlisted;
    }

    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("action_id", actionId);
        values.put("mapping_id", mappingId);
        values.put("metadata", metadata);
        // type has to be set beforehand, because calling ordinal() on a null type throws
        // NullPointerException.
        values.put("type", type.ordinal());
        values.put("is_waitlisted", waitlisted);
        return values;
    }

    @Override
    public String toString() {
        return "UserSyncAction{" +
                "type=" + type +
                ", actionId='" + actionId + '\'' +
                ", mappingId='" + mappingId + '\'' +
                ", metadata='" + metadata + '\'' +
                ", isWaitlisted=" + waitlisted +
                ", isSynced=" + isSynced +
                '}';
    }
}
