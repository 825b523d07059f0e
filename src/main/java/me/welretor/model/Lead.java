/*
 * Models a scanned lead: who captured it, the scanned person's contact details, notes, scanned
 * data and qualification, plus local sync bookkeeping. The cursor constructor rebuilds a lead from
 * a positional row, and toContentValues flattens it into named columns, so the two must agree on
 * which column holds what. Gson fills the annotated fields from JSON, while the transient sync
 * fields are kept locally. The has methods test for missing or blank values with StringUtils.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.Date;

public class Lead extends BaseModel {

    private static final long serialVersionUID = 2806026079474033263L;

    public Lead() {
    }

    public Lead(Cursor cursor) {
        // Columns are read by position from the leads table
        setCreated(new Date(cursor.getLong(15)));
        setScannedData(cursor.getString(12));
        setNotes(cursor.getString(10));
        setTryNextStamp(cursor.getLong(16));
        setId(cursor.getString(4));
        setSource(cursor.getInt(18));
        setScanType(cursor.getInt(17));
        // Any positive value counts as true for both sync flags, though toContentValues only ever
        // writes 0 or 1.
        setSyncing(cursor.getInt(13) > 0 ? true : false);
        setSynced(cursor.getInt(6) > 0 ? true : false);
        setTempId(cursor.getString(14));
        setUpdated(new Date(cursor.getLong(3)));
        setSyncRetries(cursor.getInt(19));

        // Only the capturer's id is restored; the other profile fields stay unset.
        UserProfile user = new UserProfile();
        user.setId(cursor.getString(21));
        setUser(user);

        LeadUser leadUser = new LeadUser();
        leadUser.setIdentifier(cursor.getString(5));
        leadUser.setFirstName(cursor.getString(1));
        leadUser.setLastName(cursor.getString(2));
        leadUser.setTitle(cursor.getString(8));
        leadUser.setCompany(cursor.getString(20));
        leadUser.setEmailAddress(cursor.getString(11));
        leadUser.setId(cursor.getString(9));
        leadUser.setImageUrl(cursor.getString(7));
        setLeadUser(leadUser);

        // The row holds a single qualification value, wrapped here in a one-element array; for
        // example, 4 becomes {4}.
        int qValues = cursor.getInt(22);
        setQualificationValues(new int[]{qValues});
    }

    /**
     * Lead user and capturer columns are written only when those objects are present, so an absent
     * object leaves its columns out of the values instead of writing nulls.
     */
    public static ContentValues toContentValues(Lead lead) {
        ContentValues values = new ContentValues();

        if(lead.getLeadUser() != null) {
            values.put("lead_first_name", lead.getLeadUser().getFirstName());
            values.put("lead_last_name", lead.getLeadUser().getLastName());
            values.put("lead_email", lead.getLeadUser().getEmailAddress());
            values.put("lead_identifer", lead.getLeadUser().getIdentifier());
            values.put("lead_user_id", lead.getLeadUser().getId());
            values.put("lead_image_url", lead.getLeadUser().getImageUrl());
            values.put("lead_title", lead.getLeadUser().getTitle());
            values.put("lead_company", lead.getLeadUser().getCompany());
        }

        if(lead.getUser() != null){
            values.put("lead_capturer_id", lead.getUser().getId());
        }
        values.put("lead_notes", lead.getNotes());
        values.put("lead_scanned_data", lead.getScannedData());
        values.put("lead_id", lead.getId());
        values.put("lead_synced", lead.synced ? 1 : 0);
        values.put("lead_is_syncing", lead.syncing ? 1 : 0);

        // A null updated date omits the column, unlike created below, which falls back to 0.
        if (lead.getUpdated() != null) {
            values.put("lead_updated", lead.getUpdated().getTime());
        }

        values.put("lead_temp_id", lead.getTempId());
        values.put("lead_scanned_at", lead.getCreated() == null ? 0L : lead.getCreated().getTime());
        values.put("lead_source", lead.source);
        values.put("lead_scan_type", lead.scanType);
        values.put("lead_sync_retries", lead.syncRetries);
        values.put("lead_try_next_time", lead.tryNextStamp);

        // Only a one-element array is stored: {4} writes 4, while null, {} or {1, 2} leave
        // lead_qualification out.
        if(lead.getQualificationValues() != null && lead.getQualificationValues().length == 1) {
            values.put("lead_qualification", lead.getQualificationValues()[0]);
        }

        return values;
    }

    /**
     * The scanned person; its id decides hasValidLeadUser.
     */
    @SerializedName("LeadUser")
    private LeadUser leadUser;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("ScannedData")
    private String scannedData;

    @SerializedName("ScanType")
    private int scanType;

    @SerializedName("User")
    private UserProfile user;

    @SerializedName("Source")
    private int source;

    @SerializedName("Created")
    private Date created;

    /**
     * Written to lead_temp_id; LeadExclusionStrategy drops this field from JSON wherever that
     * strategy is registered.
     */
    @SerializedName("TempId")
    private String tempId;

    /**
     * Kept as an array to match the JSON, though the local row holds a single value.
     */
    @SerializedName("QualificationValues")
    private int[] qualificationValues;

    /**
     * The transient sync fields are skipped by Java serialization and by Gson's default settings;
     * they are kept in the local table through toContentValues and the cursor constructor.
     */
    private transient boolean syncing;

    private transient boolean synced;

    private transient int syncRetries;

    /**
     * Kept as a raw long in lead_try_next_time and read back unchanged.
     */
    private transient long tryNextStamp;


    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public LeadUser getLeadUser() {
        return leadUser;
    }

    public void setLeadUser(LeadUser leadUser) {
        this.leadUser = leadUser;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getScannedData() {
        return scannedData;
    }

    public void setScannedData(String scannedData) {
        this.scannedData = scannedData;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public long getTryNextStamp() {
        return tryNextStamp;
    }

    public void setTryNextStamp(long tryNextStamp) {
        this.tryNextStamp = tryNextStamp;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public int getSyncRetries() {
        return syncRetries;
    }

    public void setSyncRetries(int syncRetries) {
        this.syncRetries = syncRetries;
    }

    /**
     * A lead user counts as valid only with an id that is not blank and is not the literal "0".
     */
    public boolean hasValidLeadUser() {
        return leadUser != null
                && StringUtils.isNotBlank(leadUser.getId())
                && !StringUtils.equals(leadUser.getId(), "0");
    }

    /**
     * True when the notes hold at least one non-whitespace character; null, empty and all-blank
     * notes count as none.
     */
    public boolean hasNotes() {
        return StringUtils.isNotBlank(notes);
    }

    public boolean hasScannedData() {
        return StringUtils.isNotBlank(scannedData);
    }

    public int[] getQualificationValues() {
        return qualificationValues;
    }

    public void setQualificationValues(int[] qualificationValues) {
        this.qualificationValues = qualificationValues;
    }

    /**
     * Also prints the transient sync fields, which default Gson output does not carry.
     */
    @Override
    public String toString() {
        return "Lead{" +
                "notes='" + notes + '\'' +
                ", scannedData='" + scannedData + '\'' +
                ", leadUser=" + leadUser +
                ", scanType=" + scanType +
                ", user=" + user +
                ", source=" + source +
                ", created=" + created +
                ", tempId='" + tempId + '\'' +
                ", qualificationValues=" + Arrays.toString(qualificationValues) +
                ", isSyncing=" + syncing +
                ", isSynced=" + synced +
                ", numberOFRetries=" + syncRetries +
                ", tryNextStamp=" + tryNextStamp +
                '}';
    }
}
