/*
 * Stores hashtag counts by converting each ValueCount to ContentValues and writing them all in one
 * bulkInsert through the content resolver.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.provider.HashtagTable;
import me.welretor.model.BaseModel;
import me.welretor.model.ValueCount;

public class HashTagTask extends BaseDao {

	public HashTagTask() {
		super();
	}

	@Override
	public String getName() {
		return "HashTag";
	}

	@Override
	public void syncAll(Context context, List<? extends BaseModel> items, Object... params)
			throws Exception {
		ContentValues[] cvs = new ContentValues[items.size()];
		for (int i = 0; i < items.size(); i++) {
			// An element that is not a ValueCount throws ClassCastException before anything is
			// inserted.
			ValueCount filter = (ValueCount) items.get(i);
			cvs[i] = filter.toContentValues();
		}

		WelreTorApplication.getInstance().getContentResolver().bulkInsert(HashtagTable.hashtagUri, cvs);
	}
}
