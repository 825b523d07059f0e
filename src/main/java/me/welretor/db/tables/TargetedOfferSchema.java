/*
 * Builds the targeted offer content Uri under the shared base Uri and one index over the offerID
 * column.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;

public class TargetedOfferSchema {

	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("targeted_offer").build();

	public static com.e.a.b.k[] indexes() {
		return new com.e.a.b.k[]{
				TargetedOfferTable.table.a("targeted_offer_id_index", TargetedOfferTable.offerId)};
	}
}
