/*
 * Maps one row of the targeted offer table: sixteen columns keyed uniquely by offerID. Typed
 * accessors forward each column constant to the inherited a and b methods, and setters return
 * this. Static initializers run in text order, building table, then _id, then the remaining
 * columns, before the block that fills columns. Id setting and copying go through super calls, so
 * the overrides of a(long) and e() do not call back into themselves.
 */
package me.welretor.db.tables;

import android.net.Uri;

import com.e.a.b.o;

/**
 * This class represents the targeted offer table.
 */
public class TargetedOfferTable extends com.e.a.a.e_2 {
	public static final Uri contentUri = TargetedOfferSchema.contentUri;
	/**
	 * Sixteen slots, filled 0 to 15 by the static block after the field declarations. Adding a
	 * column means changing the size, adding a field and adding a slot.
	 */
	public static final com.e.a.b.o<?>[] columns = new com.e.a.b.o<?>[16];
	/**
	 * The key is unique on offerID with on conflict replace, so an insert for an existing offerID
	 * replaces that row. offerID, exhibitorID and exhibitorItemID are declared not null.
	 */
	public static final com.e.a.b.v table = new com.e.a.b.v(TargetedOfferTable.class, columns, "targeted_offer", null, " unique (offerID) on conflict replace");
	public static final com.e.a.b.o.c_2 idColumn = new com.e.a.b.o.c_2(table, "_id", "PRIMARY KEY AUTOINCREMENT");

	// the row id column is registered before the other columns are created
	static {
		table.a(idColumn);
	}

	public static final com.e.a.b.o.f_2 offerId = new com.e.a.b.o.f_2(table, "offerID", "not null");
	public static final com.e.a.b.o.f_2 exhibitorId = new com.e.a.b.o.f_2(table, "exhibitorID", "not null");
	public static final com.e.a.b.o.f_2 exhibitorItemId = new com.e.a.b.o.f_2(table, "exhibitorItemID", "not null");
	public static final com.e.a.b.o.f_2 exhibitorLogoUrl = new com.e.a.b.o.f_2(table, "exhibitorLogoUrl");
	public static final com.e.a.b.o.f_2 boothName = new com.e.a.b.o.f_2(table, "boothName");
	public static final com.e.a.b.o.f_2 exhibitorName = new com.e.a.b.o.f_2(table, "exhibitorName");
	public static final com.e.a.b.o.f_2 applicationId = new com.e.a.b.o.f_2(table, "applicationID");
	public static final com.e.a.b.o.f_2 name = new com.e.a.b.o.f_2(table, "name");
	public static final com.e.a.b.o.f_2 description = new com.e.a.b.o.f_2(table, "description");
	public static final com.e.a.b.o.f_2 imageUrl = new com.e.a.b.o.f_2(table, "imageURL");
	/**
	 * redeemed and isDisabled are a_2 columns, and their accessors handle them as Boolean.
	 */
	public static final com.e.a.b.o.a_2 redeemed = new com.e.a.b.o.a_2(table, "redeemed");
	public static final com.e.a.b.o.a_2 isDisabled = new com.e.a.b.o.a_2(table, "isDisabled");
	public static final com.e.a.b.o.f_2 collateralId = new com.e.a.b.o.f_2(table, "collateralID");
	public static final com.e.a.b.o.f_2 collateralUrl = new com.e.a.b.o.f_2(table, "collateralURL");
	/**
	 * Long-typed, like the meeting table's updatedAt and unlike the String one in notes.
	 */
	public static final com.e.a.b.o.c_2 updatedAt = new com.e.a.b.o.c_2(table, "updatedAt");
	/**
	 * Static, so the one ContentValues object returned by a() is shared by every offer instance.
	 */
	protected static final android.content.ContentValues contentValues = new android.content.ContentValues();

	static {
		// Runs after every column field, so no slot gets null. The order matches the declarations,
		// with _id first.
		columns[0] = idColumn;
		columns[1] = offerId;
		columns[2] = exhibitorId;
		columns[3] = exhibitorItemId;
		columns[4] = exhibitorLogoUrl;
		columns[5] = boothName;
		columns[6] = exhibitorName;
		columns[7] = applicationId;
		columns[8] = name;
		columns[9] = description;
		columns[10] = imageUrl;
		columns[11] = redeemed;
		columns[12] = isDisabled;
		columns[13] = collateralId;
		columns[14] = collateralUrl;
		columns[15] = updatedAt;
	}

	public TargetedOfferTable() {
	}

	public TargetedOfferTable(com.e.a.a.c_2<TargetedOfferTable> cursor) {
		this();
		a(cursor);
	}

	/**
	 * Routes to setId, whose super.a call reaches the superclass method and so does not loop back
	 * into this override.
	 */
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

	/**
	 * If instances are read back from a Parcel, Android finds the creator through a public static
	 * field named exactly CREATOR, so the name must stay.
	 */
	public static final android.os.Parcelable.Creator<TargetedOfferTable> CREATOR = new com.e.a.a.a_2.b_2<TargetedOfferTable>(TargetedOfferTable.class);

	public TargetedOfferTable copy() {
		return (TargetedOfferTable) super.e();
	}

	public String getOfferId() {
		return a(offerId);
	}

	/**
	 * Setters return this for chaining, for example new
	 * TargetedOfferTable().setOfferId("o1").setRedeemed(false).
	 */
	public TargetedOfferTable setOfferId(String value) {
		b(offerId, value);
		return this;
	}

	public String getExhibitorId() {
		return a(exhibitorId);
	}

	public TargetedOfferTable setExhibitorId(String value) {
		b(exhibitorId, value);
		return this;
	}

	public String getExhibitorItemId() {
		return a(exhibitorItemId);
	}

	public TargetedOfferTable setExhibitorItemId(String value) {
		b(exhibitorItemId, value);
		return this;
	}

	public String getApplicationId() {
		return a(applicationId);
	}

	public TargetedOfferTable setApplicationId(String value) {
		b(applicationId, value);
		return this;
	}

	public String getName() {
		return a(name);
	}

	public TargetedOfferTable setName(String value) {
		b(name, value);
		return this;
	}

	public String getDescription() {
		return a(description);
	}

	public TargetedOfferTable setDescription(String value) {
		b(description, value);
		return this;
	}

	public String getImageUrl() {
		return a(imageUrl);
	}

	public TargetedOfferTable setImageUrl(String value) {
		b(imageUrl, value);
		return this;
	}

	public Boolean getRedeemed() {
		return a(redeemed);
	}

	public TargetedOfferTable setRedeemed(Boolean value) {
		b(redeemed, value);
		return this;
	}

	public Boolean isDisabled() {
		return a(isDisabled);
	}

	public TargetedOfferTable setDisabled(Boolean value) {
		b(isDisabled, value);
		return this;
	}

	public String getCollateralId() {
		return a(collateralId);
	}

	public TargetedOfferTable setCollateralId(String value) {
		b(collateralId, value);
		return this;
	}

	public String getCollateralUrl() {
		return a(collateralUrl);
	}

	public TargetedOfferTable setCollateralUrl(String value) {
		b(collateralUrl, value);
		return this;
	}

	public Long getUpdatedAt() {
		return a(updatedAt);
	}

	public TargetedOfferTable setUpdatedAt(Long value) {
		b(updatedAt, value);
		return this;
	}

	public TargetedOfferTable setId(long id) {
		super.a(id);
		return this;
	}

	/**
	 * Builds a new index array on each call through TargetedOfferSchema.
	 */
	public static com.e.a.b.k[] getIndexes() {
		return TargetedOfferSchema.indexes();
	}
}
