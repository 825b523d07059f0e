/*
 * Row model for the attendee_scan table. Static fields declare the table, its ten columns and
 * shared defaults, and instances read and write values through inherited accessors with fluent
 * setters. The table constraint makes an insert with an existing scanId replace the old row.
 * Several overrides lead back to the typed helpers, so setId and copy must reach the superclass
 * through super.
 */
package me.welretor.db.tables;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcelable;

import com.e.a.a.a_2;
import com.e.a.a.c_2;
import com.e.a.a.e_2;
import com.e.a.b.k;
import com.e.a.b.o;
import com.e.a.b.v;

public class AttendeeScanTable extends e_2 {
    public static final Uri contentUri = AttendeeScanContract.uri;
    /**
     * Sized for exactly ten columns and handed to the table before it is filled. The static block
     * fills it, so adding a column needs a larger array and a new slot there.
     */
    public static final o<?>[] allColumns = new o[10];
    public static final v table = new v(
            AttendeeScanTable.class,
            AttendeeScanTable.allColumns,
            "attendee_scan",
            null,
            " unique (scanId) on conflict replace"
    );
    /**
     * Declared after table because each column takes the table in its constructor. Static fields
     * initialize in source order, so moving these above table would hand them null.
     */
    public static final o.c_2 idColumn = new o.c_2(table, "_id", "PRIMARY KEY AUTOINCREMENT");
    public static final o.f_2 scanIdColumn = new o.f_2(table, "scanId");
    public static final o.f_2 eventIdColumn = new o.f_2(table, "eventId");
    public static final o.f_2 syncIdColumn = new o.f_2(table, "syncId");
    public static final o.f_2 identifierColumn = new o.f_2(table, "identifier");
    public static final o.f_2 sessionIdColumn = new o.f_2(table, "sessionId");
    public static final o.f_2 scannedTextColumn = new o.f_2(table, "scannedText");
    public static final o.f_2 scannedUserIdColumn = new o.f_2(table, "scannedUserId");
    public static final o.c_2 updatedAtColumn = new o.c_2(table, "updatedAt");
    public static final o.b_2 syncStatusColumn = new o.b_2(table, "syncStatus");
    /**
     * One shared ContentValues returned by a() for every instance, so anything put into it is seen
     * by all rows.
     */
    protected static final ContentValues defaultValues = new ContentValues();
    public static final Parcelable.Creator<AttendeeScanTable> CREATOR = new a_2.b_2<>(AttendeeScanTable.class);

    static {
        // Runs after every static field above, so table and all columns already exist. The slot
        // order here fixes the column order in allColumns.
        table.a(idColumn);
        allColumns[0] = idColumn;
        allColumns[1] = scanIdColumn;
        allColumns[2] = eventIdColumn;
        allColumns[3] = syncIdColumn;
        allColumns[4] = identifierColumn;
        allColumns[5] = sessionIdColumn;
        allColumns[6] = scannedTextColumn;
        allColumns[7] = scannedUserIdColumn;
        allColumns[8] = updatedAtColumn;
        allColumns[9] = syncStatusColumn;
    }

    public AttendeeScanTable() {
    }

    /**
     * Starts from an empty row, then hands the cursor to the inherited a.
     */
    public AttendeeScanTable(c_2<AttendeeScanTable> cursor) {
        this();
        this.a(cursor);
    }

    @Override
    public e_2 a(long id) {
        return this.setId(id);
    }

    public AttendeeScanTable copy() {
        // This must call super.e(), because this class's own e() calls copy and would recurse.
        return (AttendeeScanTable) super.e();
    }

    public AttendeeScanTable setScanId(String scanId) {
        this.b(scanIdColumn, scanId);
        return this;
    }

    public AttendeeScanTable setEventId(String eventId) {
        this.b(eventIdColumn, eventId);
        return this;
    }

    public AttendeeScanTable setSyncId(String syncId) {
        this.b(syncIdColumn, syncId);
        return this;
    }

    public AttendeeScanTable setIdentifier(String identifier) {
        this.b(identifierColumn, identifier);
        return this;
    }

    public AttendeeScanTable setSessionId(String sessionId) {
        this.b(sessionIdColumn, sessionId);
        return this;
    }

    public AttendeeScanTable setScannedText(String scannedText) {
        this.b(scannedTextColumn, scannedText);
        return this;
    }

    public String getScannedUserId() {
        return this.a(scannedUserIdColumn);
    }

    public AttendeeScanTable setScannedUserId(String scannedUserId) {
        this.b(scannedUserIdColumn, scannedUserId);
        return this;
    }

    public Long getUpdatedAt() {
        return this.a(updatedAtColumn);
    }

    public AttendeeScanTable setUpdatedAt(Long updatedAt) {
        this.b(updatedAtColumn, updatedAt);
        return this;
    }

    public Integer getSyncStatus() {
        return this.a(syncStatusColumn);
    }

    public AttendeeScanTable setSyncStatus(Integer syncStatus) {
        this.b(syncStatusColumn, syncStatus);
        return this;
    }

    public AttendeeScanTable setId(long id) {
        // This must call super.a, because a(long) is overridden above to call setId and would loop
        // forever.
        super.a(id);
        return this;
    }

    public static k[] getIndexes() {
        return AttendeeScanContract.getIndexes();
    }

    @Override
    public a_2 e() {
        return copy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public o.c_2 i() {
        return idColumn;
    }

    @Override
    public ContentValues a() {
        return defaultValues;
    }
}
