/*
 * Copies app-wide settings from a synced model into local preferences: whether assets are proxied,
 * whether sessions time out, and the timeout limit. Only the single-model sync path does anything,
 * because syncAll is the no-op inherited from BaseDao.
 */
package me.welretor.db.dao;

import android.content.Context;

import me.welretor.AppPreferences;
import me.welretor.model.AppSettings;
import me.welretor.model.BaseModel;

public class AppInfoDao extends BaseDao {

    @Override
    public void sync(Context context, BaseModel baseModel, Object... params) throws Exception {
        // A model that is not AppSettings, including null, is ignored without error.
        if (baseModel != null && baseModel instanceof AppSettings) {
            AppSettings appSettings = (AppSettings) baseModel;
            AppPreferences.setAssetsProxied(context, appSettings.isAssetsProxied());
            AppPreferences.setSessionTimeoutEnabled(context, appSettings.hasSessionTimeout());
            AppPreferences.setSessionTimeoutExpirationLimit(context, appSettings.getSessionTimeout());
        }
    }

    @Override
    public String getName() {
        return "AppInfo";
    }
}
