/*
 * Syncs and reads item ratings. syncAll turns a list of rating models into content-provider
 * operations, applies them as one batch and then notifies observers of the ratings URI. The two
 * query helpers build raw SQL that joins ratings with their user and item rows, keeping only rows
 * whose is_complete is nonzero. One returns all such ratings; the other returns those for one
 * item.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.provider.ItemRatingsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.ItemRating;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemRatingDao extends BaseDao {

	@Override
	public void syncAll(Context context, List<? extends BaseModel> models, Object... userId) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// Both casts assume every model is an ItemRating and that the builder returns an
		// ArrayList, which applyBatch requires.
		ArrayList<ContentProviderOperation> ops = (ArrayList<ContentProviderOperation>) new CacheOperationBuilder().buildOperations((List<ItemRating>) models);
		resolver.applyBatch(context.getResources().getString(R.string.provider_authority), ops);
		// Notifying once, after the whole batch, lets observers re-query a single time rather than
		// after each operation.
		resolver.notifyChange(ItemRatingsTable.CONTENT_URI, null);
	}

	protected Cursor queryItemRatings(String[] projection, String sortOrder, SQLiteDatabase db) {
		// The text always ends with "order by", so callers must pass a sort order.
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id"
                        + " LEFT OUTER JOIN items ON item_ratings.item_id = items.id"
                        + " where is_complete != 0 " + " order by " + sortOrder;
		return db.rawQuery(rawQuery, null);
	}

	protected Cursor queryItemRatingsByItem(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// The item id comes from the URI's last path segment and is bound to the single
		// placeholder instead of being concatenated.
		String itemId = uri.getLastPathSegment();
		// the current user's own rating comes first
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id"
                        + " LEFT OUTER JOIN items ON item_ratings.item_id = items.id"
                        + " where item_ratings.item_id = ? and is_complete != 0 " + " order by " + "case when '"
                        + AppPreferences.getUserId(WelreTorApplication.getInstance()) + "' =user.user_id then 0 else 1 end" + " , " + sortOrder;
		return db.rawQuery(rawQuery, new String[] { itemId });
	}

	@Override
	public String getName() {
		return "ItemRating";
	}

}
