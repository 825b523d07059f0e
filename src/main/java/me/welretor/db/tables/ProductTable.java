/*
 * Maps one row of the product table, with seven columns and productID as the unique key. Typed
 * accessors forward to the inherited a and b methods, and three helpers hand the row to
 * ProductSchema for the image list and the item-list state. Static initializers run in text order:
 * table, then _id, then the other columns are built before the block that fills columns.
 */
package me.welretor.db.tables;

import android.content.Context;
import android.net.Uri;

import com.e.a.b.o;

import java.util.List;

/**
 * This class represents the product table.
 */
public class ProductTable extends com.e.a.a.e_2 {
	public static final Uri contentUri = ProductSchema.contentUri;
    /**
     * Seven slots hold _id plus the six columns below. The array size, the fields and the filling
     * block must change together.
     */
    public static final com.e.a.b.o<?>[] columns = new com.e.a.b.o<?>[7];
    /**
     * The key is unique on productID with on conflict replace, so inserting a productID that
     * already exists replaces the old row. productID and exhibitorID are the not null columns, and
     * each has its own index in ProductSchema.
     */
    public static final com.e.a.b.v table = new com.e.a.b.v(ProductTable.class, columns, "product", null, " unique (productID) on conflict replace");
    public static final com.e.a.b.o.c_2 idColumn = new com.e.a.b.o.c_2(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // the row id column is registered before the other columns are created
    static {
        table.a(idColumn);
    }

    public static final com.e.a.b.o.f_2 productId = new com.e.a.b.o.f_2(table, "productID", "not null");
    public static final com.e.a.b.o.f_2 exhibitorId = new com.e.a.b.o.f_2(table, "exhibitorID", "not null");
    public static final com.e.a.b.o.f_2 itemId = new com.e.a.b.o.f_2(table, "itemId");
    public static final com.e.a.b.o.f_2 name = new com.e.a.b.o.f_2(table, "name");
    public static final com.e.a.b.o.f_2 description = new com.e.a.b.o.f_2(table, "description");
    public static final com.e.a.b.o.f_2 imageCsv = new com.e.a.b.o.f_2(table, "imageCSV");
    protected static final android.content.ContentValues contentValues = new android.content.ContentValues();

	static {
        columns[0] = idColumn;
        columns[1] = productId;
        columns[2] = exhibitorId;
        columns[3] = itemId;
        columns[4] = name;
        columns[5] = description;
        columns[6] = imageCsv;
    }

    public ProductTable() {
    }

    public ProductTable(com.e.a.a.c_2<ProductTable> cursor) {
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

    public static final android.os.Parcelable.Creator<ProductTable> CREATOR = new com.e.a.a.a_2.b_2<ProductTable>(ProductTable.class);

    /**
     * Casts the superclass e() result to ProductTable; both e() and clone() end here.
     */
    public ProductTable copy() {
        return (ProductTable) super.e();
    }

    public String getProductId() {
        return a(productId);
    }

    public ProductTable setProductId(String value) {
        b(productId, value);
        return this;
    }

    public String getExhibitorId() {
        return a(exhibitorId);
    }

    public ProductTable setExhibitorId(String value) {
        b(exhibitorId, value);
        return this;
    }

    public ProductTable setItemId(String value) {
        b(itemId, value);
        return this;
    }

    public String getName() {
        return a(name);
    }

    public ProductTable setName(String value) {
        b(name, value);
        return this;
    }

    public String getDescription() {
        return a(description);
    }

    public ProductTable setDescription(String value) {
        b(description, value);
        return this;
    }

    public String getImageCsv() {
        return a(imageCsv);
    }

    public ProductTable setImageCsv(String value) {
        b(imageCsv, value);
        return this;
    }

    public ProductTable setId(long id) {
        super.a(id);
        return this;
    }

    /**
     * Splits imageCSV through ProductSchema. A null or empty field gives an empty list, and the
     * list cannot grow or shrink.
     */
    public List<String> getImageList() {
        return ProductSchema.getImageList(this);
    }

    /**
     * Only productID and the given Context reach ProductInfoRequests; no other field of this row
     * affects the answer.
     */
    public boolean isInItemList(Context context) {
        return ProductSchema.isInItemList(this, context);
    }

    /**
     * Passes productID to ProductInfoRequests.markProductInfoRequested; no setter of this row is
     * called.
     */
    public void updateItemList(Context context) {
        ProductSchema.updateItemList(this, context);
    }

    public static com.e.a.b.k[] getIndexes() {
        return ProductSchema.indexes();
    }
}
