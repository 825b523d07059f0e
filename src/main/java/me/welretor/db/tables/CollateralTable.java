/*
 * Row model for the collateral table with eight columns. collateralID and exhibitorID are declared
 * not null, and an insert with an existing collateralID replaces the old row. Static fields build
 * the table, columns and shared defaults in source order, and the static block fills allColumns.
 * Instances offer fluent setters and getters over the inherited accessors, plus the file extension
 * and indexes taken from CollateralContract.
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

public class CollateralTable extends e_2 {

    public static final Uri contentUri = CollateralContract.uri;
    /**
     * Second name for the same Uri object.
     */
    public static final Uri CONTENT_URI = contentUri;

    /**
     * One slot per column, all filled by the static block, so changing the column count means
     * changing both places.
     */
    public static final o<?>[] allColumns = new o[8];

    public static final v table =
            new v(CollateralTable.class, CollateralTable.allColumns,
                    "collateral", null, " unique (collateralID) on conflict replace");

    /**
     * Columns follow table because each needs the table reference in its constructor, and static
     * fields initialize in source order.
     */
    public static final o.c_2 idColumn = new o.c_2(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    public static final o.f_2 collateralIdColumn = new o.f_2(table, "collateralID", "not null");

    public static final o.f_2 exhibitorIdColumn = new o.f_2(table, "exhibitorID", "not null");

    public static final o.f_2 itemIdColumn = new o.f_2(table, "itemId");

    public static final o.f_2 nameColumn = new o.f_2(table, "name");

    public static final o.f_2 fileColumn = new o.f_2(table, "file");

    public static final o.f_2 dataUrlColumn = new o.f_2(table, "dataUrl");

    public static final o.f_2 previewImageUrlColumn = new o.f_2(table, "previewImageUrl");

    /**
     * Shared by every instance through a(), so a value put here applies to all rows.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    public static final Parcelable.Creator<CollateralTable> CREATOR =
            new a_2.b_2<>(CollateralTable.class);

    static {
        CollateralTable.table.a(CollateralTable.idColumn);
        CollateralTable.allColumns[0] = CollateralTable.idColumn;
        CollateralTable.allColumns[1] = CollateralTable.collateralIdColumn;
        CollateralTable.allColumns[2] = CollateralTable.exhibitorIdColumn;
        CollateralTable.allColumns[3] = CollateralTable.itemIdColumn;
        CollateralTable.allColumns[4] = CollateralTable.nameColumn;
        CollateralTable.allColumns[5] = CollateralTable.fileColumn;
        CollateralTable.allColumns[6] = CollateralTable.dataUrlColumn;
        CollateralTable.allColumns[7] = CollateralTable.previewImageUrlColumn;
    }

    public CollateralTable() {
    }

    /**
     * Starts from an empty row, then hands the cursor to the inherited a.
     */
    public CollateralTable(c_2<CollateralTable> cursor) {
        this();
        this.a(cursor);
    }

    @Override
    public e_2 a(long id) {
        // Delegates to setId, which in turn calls super.a so that this override is not re-entered.
        return this.setId(id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public a_2 e() {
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

    public CollateralTable copy() {
        // This must call super.e(), because this class's e() calls copy and would recurse.
        return (CollateralTable) super.e();
    }

    public String getCollateralId() {
        return this.a(collateralIdColumn);
    }

    public CollateralTable setCollateralId(String collateralId) {
        this.b(collateralIdColumn, collateralId);
        return this;
    }

    public CollateralTable setExhibitorId(String exhibitorId) {
        this.b(exhibitorIdColumn, exhibitorId);
        return this;
    }

    public CollateralTable setItemId(String itemId) {
        this.b(itemIdColumn, itemId);
        return this;
    }

    public String getName() {
        return this.a(nameColumn);
    }

    public CollateralTable setName(String name) {
        this.b(nameColumn, name);
        return this;
    }

    public String getFile() {
        return this.a(fileColumn);
    }

    public CollateralTable setFile(String file) {
        this.b(fileColumn, file);
        return this;
    }

    public String getDataUrl() {
        return this.a(dataUrlColumn);
    }

    public CollateralTable setDataUrl(String dataUrl) {
        this.b(dataUrlColumn, dataUrl);
        return this;
    }

    public String getPreviewImageUrl() {
        return this.a(previewImageUrlColumn);
    }

    public CollateralTable setPreviewImageUrl(String previewImageUrl) {
        this.b(previewImageUrlColumn, previewImageUrl);
        return this;
    }

    public CollateralTable setId(long id) {
        super.a(id);
        return this;
    }

    /**
     * Delegates to CollateralContract: report.pdf gives pdf and archive.tar.gz gives gz. A blank
     * name, a name without a dot, or one ending in a dot gives the empty string.
     */
    public String getFileExtension() {
        return CollateralContract.getFileExtension(this);
    }

    public static k[] getIndexes() {
        // Two indexes, one on collateralID and one on exhibitorID, which AppDatabase joins with
        // the other tables' indexes.
        return CollateralContract.getIndexes();
    }
}
