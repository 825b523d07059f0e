/*
 * Maps one row of the meeting table. Static fields define the SQL table, its 28 columns and its
 * constraints, and each instance carries one row's values through typed getter and setter pairs.
 * Static initializers run in text order: table is built first, then the _id column, then the other
 * columns, and only then does the static block fill the columns array. Each accessor passes its
 * column constant to the inherited a or b method. The accessor type follows the column kind: f_2
 * with String, c_2 with Long, b_2 with Integer, a_2 with Boolean.
 */
package me.welretor.db.tables;

import android.net.Uri;

import com.e.a.b.o;

/**
 * This class represents the meeting table.
 */
public class MeetingTable extends com.e.a.a.e_2 {
	/**
	 * This is the same Uri object as MeetingSchema.contentUri, so reading it loads MeetingSchema
	 * first. That load does not reach back into this class's statics, because MeetingSchema
	 * touches MeetingTable.table only inside its indexes method and not in a static field.
	 */
	public static final Uri contentUri = MeetingSchema.contentUri;
    /**
     * The array is sized for exactly 28 columns, and the later static block fills slots 0 to 27.
     * Adding a column means changing this size, adding a field and adding a slot together.
     */
    public static final com.e.a.b.o<?>[] columns = new com.e.a.b.o<?>[28];
    /**
     * Read as SQLite, the last argument makes meetingID unique with on conflict replace, so
     * inserting a meetingID that already exists replaces the older row instead of failing. This
     * field must stay above idColumn and every other column, because each of those is built with
     * table and static initializers run in text order.
     */
    public static final com.e.a.b.v table = new com.e.a.b.v(MeetingTable.class, columns, "meeting", null, " unique (meetingID) on conflict replace");
    /**
     * Under SQLite's PRIMARY KEY AUTOINCREMENT, row ids of deleted rows are not handed out again.
     * The i() method returns this column.
     */
    public static final com.e.a.b.o.c_2 idColumn = new com.e.a.b.o.c_2(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // the row id column is registered before the other columns are created
    static {
        table.a(idColumn);
    }

    /**
     * meetingID and applicationID are the only columns declared not null, so SQLite rejects a row
     * lacking either one. meetingID is also the unique key and the indexed column.
     */
    public static final com.e.a.b.o.f_2 meetingId = new com.e.a.b.o.f_2(table, "meetingID", "not null");
    public static final com.e.a.b.o.f_2 applicationId = new com.e.a.b.o.f_2(table, "applicationID", "not null");
    public static final com.e.a.b.o.f_2 exhibitorId = new com.e.a.b.o.f_2(table, "exhibitorID");
    public static final com.e.a.b.o.f_2 exhibitorItemId = new com.e.a.b.o.f_2(table, "exhibitorItemID");
    public static final com.e.a.b.o.f_2 requesterId = new com.e.a.b.o.f_2(table, "requesterID");
    public static final com.e.a.b.o.f_2 requesterGlobalUserId = new com.e.a.b.o.f_2(table, "requesterGlobalUserID");
    public static final com.e.a.b.o.f_2 requesterFirstName = new com.e.a.b.o.f_2(table, "requesterFirstName");
    public static final com.e.a.b.o.f_2 requesterLastName = new com.e.a.b.o.f_2(table, "requesterLastName");
    public static final com.e.a.b.o.f_2 requesterImageUrl = new com.e.a.b.o.f_2(table, "requesterImageURL");
    public static final com.e.a.b.o.f_2 requesterTitle = new com.e.a.b.o.f_2(table, "requesterTitle");
    public static final com.e.a.b.o.f_2 requesterCompany = new com.e.a.b.o.f_2(table, "requesterCompany");
    public static final com.e.a.b.o.c_2 startTime = new com.e.a.b.o.c_2(table, "startTime");
    public static final com.e.a.b.o.c_2 endTime = new com.e.a.b.o.c_2(table, "endTime");
    public static final com.e.a.b.o.f_2 title = new com.e.a.b.o.f_2(table, "title");
    public static final com.e.a.b.o.f_2 location = new com.e.a.b.o.f_2(table, "location");
    public static final com.e.a.b.o.f_2 description = new com.e.a.b.o.f_2(table, "description");
    public static final com.e.a.b.o.b_2 statusId = new com.e.a.b.o.b_2(table, "statusID");
    public static final com.e.a.b.o.f_2 memberId = new com.e.a.b.o.f_2(table, "memberID");
    public static final com.e.a.b.o.f_2 memberGlobalUserId = new com.e.a.b.o.f_2(table, "memberGlobalUserID");
    public static final com.e.a.b.o.b_2 inviteStatusId = new com.e.a.b.o.b_2(table, "inviteStatusID");
    public static final com.e.a.b.o.f_2 memberFirstName = new com.e.a.b.o.f_2(table, "memberFirstName");
    public static final com.e.a.b.o.f_2 memberLastName = new com.e.a.b.o.f_2(table, "memberLastName");
    public static final com.e.a.b.o.f_2 memberImageUrl = new com.e.a.b.o.f_2(table, "memberImageURL");
    public static final com.e.a.b.o.f_2 memberTitle = new com.e.a.b.o.f_2(table, "memberTitle");
    public static final com.e.a.b.o.f_2 memberCompany = new com.e.a.b.o.f_2(table, "memberCompany");
    public static final com.e.a.b.o.a_2 isDisabled = new com.e.a.b.o.a_2(table, "isDisabled");
    public static final com.e.a.b.o.c_2 updatedAt = new com.e.a.b.o.c_2(table, "updatedAt");
    /**
     * Because it is static, one ContentValues object is shared by every MeetingTable instance, and
     * a() returns that same object to each caller.
     */
    protected static final android.content.ContentValues contentValues = new android.content.ContentValues();

	static {
        // This block sits after every column field, so each slot receives an initialized object
        // rather than null. The slot order follows the declaration order, with _id at slot 0.
        columns[0] = idColumn;
        columns[1] = meetingId;
        columns[2] = applicationId;
        columns[3] = exhibitorId;
        columns[4] = exhibitorItemId;
        columns[5] = requesterId;
        columns[6] = requesterGlobalUserId;
        columns[7] = requesterFirstName;
        columns[8] = requesterLastName;
        columns[9] = requesterImageUrl;
        columns[10] = requesterTitle;
        columns[11] = requesterCompany;
        columns[12] = startTime;
        columns[13] = endTime;
        columns[14] = title;
        columns[15] = location;
        columns[16] = description;
        columns[17] = statusId;
        columns[18] = memberId;
        columns[19] = memberGlobalUserId;
        columns[20] = inviteStatusId;
        columns[21] = memberFirstName;
        columns[22] = memberLastName;
        columns[23] = memberImageUrl;
        columns[24] = memberTitle;
        columns[25] = memberCompany;
        columns[26] = isDisabled;
        columns[27] = updatedAt;
    }

    public MeetingTable() {
    }

    /**
     * Calling this() first sets the instance up the same way as the empty constructor before the
     * cursor is handed to the inherited a(cursor).
     */
    public MeetingTable(com.e.a.a.c_2<MeetingTable> cursor) {
        this();
        a(cursor);
    }

    /**
     * Forwards to setId, which calls super.a(id) and so reaches the superclass method, not this
     * override. If setId called a(id) instead, the two would call each other until the stack
     * overflowed.
     */
    @Override
    public com.e.a.a.e_2 a(long id) {
        return setId(id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * e() and clone() both route to copy. Inside copy, super.e() skips this override and goes
     * straight to the superclass, so the chain ends there instead of looping.
     */
    @Override
    public com.e.a.a.a_2 e() {
        return copy();
    }

    @Override
    public o.c_2 i() {
        return idColumn;
    }

    /**
     * Returns the shared static contentValues, not a fresh object, so anything one caller puts
     * into it is still there for the next caller.
     */
    @Override
    public android.content.ContentValues a() {
        return contentValues;
    }

    /**
     * If instances are read back from a Parcel, Android finds the creator by reflection through a
     * public static field named exactly CREATOR, so this name and these modifiers must stay.
     */
    public static final android.os.Parcelable.Creator<MeetingTable> CREATOR = new com.e.a.a.a_2.b_2<MeetingTable>(MeetingTable.class);

    public MeetingTable copy() {
        return (MeetingTable) super.e();
    }

    public String getMeetingId() {
        return a(meetingId);
    }

    /**
     * Setters hand the value to the inherited b for their column and return this, so calls chain,
     * for example new MeetingTable().setMeetingId("m1").setApplicationId("a1").setStatusId(2).
     */
    public MeetingTable setMeetingId(String value) {
        b(meetingId, value);
        return this;
    }

    public String getApplicationId() {
        return a(applicationId);
    }

    public MeetingTable setApplicationId(String value) {
        b(applicationId, value);
        return this;
    }

    public String getExhibitorId() {
        return a(exhibitorId);
    }

    public MeetingTable setExhibitorId(String value) {
        b(exhibitorId, value);
        return this;
    }

    public String getExhibitorItemId() {
        return a(exhibitorItemId);
    }

    public MeetingTable setExhibitorItemId(String value) {
        b(exhibitorItemId, value);
        return this;
    }

    public String getRequesterId() {
        return a(requesterId);
    }

    public MeetingTable setRequesterId(String value) {
        b(requesterId, value);
        return this;
    }

    public String getRequesterGlobalUserId() {
        return a(requesterGlobalUserId);
    }

    public MeetingTable setRequesterGlobalUserId(String value) {
        b(requesterGlobalUserId, value);
        return this;
    }

    public String getRequesterFirstName() {
        return a(requesterFirstName);
    }

    public MeetingTable setRequesterFirstName(String value) {
        b(requesterFirstName, value);
        return this;
    }

    public String getRequesterLastName() {
        return a(requesterLastName);
    }

    public MeetingTable setRequesterLastName(String value) {
        b(requesterLastName, value);
        return this;
    }

    public String getRequesterImageUrl() {
        return a(requesterImageUrl);
    }

    public MeetingTable setRequesterImageUrl(String value) {
        b(requesterImageUrl, value);
        return this;
    }

    public String getRequesterTitle() {
        return a(requesterTitle);
    }

    public MeetingTable setRequesterTitle(String value) {
        b(requesterTitle, value);
        return this;
    }

    public String getRequesterCompany() {
        return a(requesterCompany);
    }

    public MeetingTable setRequesterCompany(String value) {
        b(requesterCompany, value);
        return this;
    }

    public Long getStartTime() {
        return a(startTime);
    }

    public MeetingTable setStartTime(Long value) {
        b(startTime, value);
        return this;
    }

    public Long getEndTime() {
        return a(endTime);
    }

    public MeetingTable setEndTime(Long value) {
        b(endTime, value);
        return this;
    }

    public String getTitle() {
        return a(title);
    }

    public MeetingTable setTitle(String value) {
        b(title, value);
        return this;
    }

    public String getLocation() {
        return a(location);
    }

    public MeetingTable setLocation(String value) {
        b(location, value);
        return this;
    }

    public String getDescription() {
        return a(description);
    }

    public MeetingTable setDescription(String value) {
        b(description, value);
        return this;
    }

    public Integer getStatusId() {
        return a(statusId);
    }

    public MeetingTable setStatusId(Integer value) {
        b(statusId, value);
        return this;
    }

    public String getMemberId() {
        return a(memberId);
    }

    public MeetingTable setMemberId(String value) {
        b(memberId, value);
        return this;
    }

    public MeetingTable setMemberGlobalUserId(String value) {
        b(memberGlobalUserId, value);
        return this;
    }

    public Integer getInviteStatusId() {
        return a(inviteStatusId);
    }

    public MeetingTable setInviteStatusId(Integer value) {
        b(inviteStatusId, value);
        return this;
    }

    public String getMemberFirstName() {
        return a(memberFirstName);
    }

    public MeetingTable setMemberFirstName(String value) {
        b(memberFirstName, value);
        return this;
    }

    public String getMemberLastName() {
        return a(memberLastName);
    }

    public MeetingTable setMemberLastName(String value) {
        b(memberLastName, value);
        return this;
    }

    public String getMemberImageUrl() {
        return a(memberImageUrl);
    }

    public MeetingTable setMemberImageUrl(String value) {
        b(memberImageUrl, value);
        return this;
    }

    public String getMemberTitle() {
        return a(memberTitle);
    }

    public MeetingTable setMemberTitle(String value) {
        b(memberTitle, value);
        return this;
    }

    public String getMemberCompany() {
        return a(memberCompany);
    }

    public MeetingTable setMemberCompany(String value) {
        b(memberCompany, value);
        return this;
    }

    public Boolean isDisabled() {
        return a(isDisabled);
    }

    public MeetingTable setDisabled(Boolean value) {
        b(isDisabled, value);
        return this;
    }

    public Long getUpdatedAt() {
        return a(updatedAt);
    }

    public MeetingTable setUpdatedAt(Long value) {
        b(updatedAt, value);
        return this;
    }

    /**
     * Returning this as MeetingTable lets a(long) satisfy its e_2 return type, while direct
     * callers of setId keep the narrower type for chaining.
     */
    public MeetingTable setId(long id) {
        super.a(id);
        return this;
    }

    /**
     * Static bridge to MeetingSchema.indexes, which builds a new one-element array on each call.
     */
    public static com.e.a.b.k[] getIndexes() {
        return MeetingSchema.indexes();
    }
}
