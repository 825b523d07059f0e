/*
 * Contract for a named sync step that stores either a list of models or a single result.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.model.BaseModel;

public interface SyncTask {

	String getName();

	void syncAll(Context context, List<? extends BaseModel> items, Object... params) throws Exception;

	void sync(Context context, BaseModel result, Object... params) throws Exception;
}
