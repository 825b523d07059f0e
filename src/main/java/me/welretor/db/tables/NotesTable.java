/*
 * Maps one row of the notes table. Static fields define seven columns and a two-column unique key,
 * and each instance reads and writes values through typed accessors that forward to the inherited
 * a and b methods. Static initializers run in text order: table, then _id, then the remaining
 * columns, and last the block that fills columns. Id setting and copying go through super calls,
 * so the overrides of a(long) and e() do not call back into themselves.
 */
package me.welretor.db.tables;

import android.net.Uri;

import com.e.a.b.o;

/**
 * This class represents the notes table.
 */
public class NotesTable extends com.e.a.a.e_2 {
	public static final Uri contentUri = NotesSchema.contentUri;
	/**
	 * A second name for the same Uri object as contentUri; both refer to NotesSchema.contentUri.
	 */
	public static final Uri CONTENT_URI = contentUri;
    public static final com.e.a.b.o<?>[] columns = new com.e.a.b.o<?>[7];
    /**
     * The key is unique over the pair sessionID and userId, with on conflict replace. A second
     * note for the same session and user replaces the first one, while notes for one user in two
     * sessions, or for two users in one session, are both kept.
     */
    public static final com.e.a.b.v table = new com.e.a.b.v(NotesTable.class, columns, "notes", null, " unique (sessionID, userId) on conflict replace");
    public static final com.e.a.b.o.c_2 idColumn = new com.e.a.b.o.c_2(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // the row id column is registered before the other columns are created
    static {
        table.a(idColumn);
    }

    public static final com.e.a.b.o.f_2 sessionId = new com.e.a.b.o.f_2(table, "sessionID", "not null");
    public static final com.e.a.b.o.f_2 userId = new com.e.a.b.o.f_2(table, "userId", "not null");
    public static final com.e.a.b.o.f_2 title = new com.e.a.b.o.f_2(table, "title");
    public static final com.e.a.b.o.f_2 content = new com.e.a.b.o.f_2(table, "content");
    /**
     * updatedAt here is an f_2 column, so its accessors use String, unlike the Long updatedAt of
     * the meeting and targeted offer tables.
     */
    public static final com.e.a.b.o.f_2 updatedAt = new com.e.a.b.o.f_2(table, "updatedAt");
    public static final com.e.a.b.o.f_2 applicationId = new com.e.a.b.o.f_2(table, "applicationId");
    protected static final android.content.ContentValues contentValues = new android.content.ContentValues();

	static {
        columns[0] = idColumn;
        columns[1] = sessionId;
        columns[2] = userId;
        columns[3] = title;
        columns[4] = content;
        columns[5] = updatedAt;
        columns[6] = applicationId;
    }

    public NotesTable() {
    }

    public NotesTable(com.e.a.a.c_2<NotesTable> cursor) {
        this();
        a(cursor);
    }

    @Override
    public com.e.a.a.e_2 a(long id) {
        return setId(id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public com.e.a.a.a_2 e() {
        return copy();
    }

    @Override
    public o.c_2 i() {
        return idColumn;
    }

    @Override
    public android.content.ContentValues a() {
        return contentValues;
    }

    public static final android.os.Parcelable.Creator<NotesTable> CREATOR = new com.e.a.a.a_2.b_2<NotesTable>(NotesTable.class);

    /**
     * Casts the superclass e() result to NotesTable; a different type there would throw
     * ClassCastException. Both e() and clone() route through this method.
     */
    public NotesTable copy() {
        return (NotesTable) super.e();
    }

    public String getSessionId() {
        return a(sessionId);
    }

    public NotesTable setSessionId(String value) {
        b(sessionId, value);
        return this;
    }

    public NotesTable setUserId(String value) {
        b(userId, value);
        return this;
    }

    public String getTitle() {
        return a(title);
    }

    public NotesTable setTitle(String value) {
        b(title, value);
        return this;
    }

    public String getContent() {
        return a(content);
    }

    public NotesTable setContent(String value) {
        b(content, value);
        return this;
    }

    public String getUpdatedAt() {
        return a(updatedAt);
    }

    public NotesTable setUpdatedAt(String value) {
        b(updatedAt, value);
        return this;
    }

    public NotesTable setApplicationId(String value) {
        b(applicationId, value);
        return this;
    }

    public NotesTable setId(long id) {
        super.a(id);
        return this;
    }

    public static com.e.a.b.k[] getIndexes() {
        return NotesSchema.indexes();
    }
}
