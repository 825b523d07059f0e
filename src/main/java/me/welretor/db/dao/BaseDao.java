/*
 * Gives every sync task a no-op sync and syncAll, so each subclass overrides only the path it uses
 * and supplies getName itself.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.model.BaseModel;

public abstract class BaseDao implements SyncTask {

    @Override
    public void sync(Context context, BaseModel model, Object... params) throws Exception {
    }

    @Override
    public void syncAll(Context context, List<? extends BaseModel> model, Object... params) throws Exception {
    }
}
