/*
 * Gson-mapped record of one scan: the scanned user's profile, the raw scanned data, the creation
 * time and an item id, all read-only once deserialized.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ScanRecord extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("ScannedUser")
    private UserProfile             scannedUser;
    @SerializedName("ScannedData")
    private String                  scannedData;
    @SerializedName("Created")
    private Date                    created;
    @SerializedName("ItemId")
    private String                  itemId;

    /**
     * The scan key is the id inherited from BaseModel; the class has no key field of its own.
     */
    public String getScanKey() {
        return id;
    }

    public UserProfile getScannedUser() {
        return scannedUser;
    }

    public String getScannedData() {
        return scannedData;
    }

    public Date getCreated() {
        return created;
    }

    public String getItemId() {
        return itemId;
    }
}
