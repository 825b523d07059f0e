/*
 * Starts a user-data sync when the user-dump update is due or forced. It reads the stored user id,
 * creates a CacheRetainFragment, attaches the callback and asks ApiFacade to load the dump into
 * the fragment's cache. When no sync is needed the callback is told at once with null. When no
 * user id is stored, it only logs.
 */
package me.welretor.api.model.v2.services;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.ui.CacheRetainFragment.ResultCallback;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class SyncService {
	public static final String TAG = ClassNames.getClassName(SyncService.class);

	public static void sync(ResultCallback callback) {
		// Delegates with forceUpdate false, so this form syncs only when UpdateScheduler reports
		// the user-dump update as due.
		sync(callback, false);
	}

	public static void sync(ResultCallback callback, boolean forceUpdate) {
		WelreTorApplication app = WelreTorApplication.getInstance();

		if (UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.USER_DUMP) || forceUpdate) {
			if (AppPreferences.hasUserId(app)) {
				final String userId = AppPreferences.getUserId(app);
				final CacheRetainFragment cacheFragment = new CacheRetainFragment();
				if (callback != null)
					cacheFragment.setCallback(callback);
				ApiFacade.loadUserDump(userId, cacheFragment.getCache());
			} else {
				// The callback is not invoked in this branch, so a caller waiting on it gets no
				// update when no user is logged in.
				Logger.info(TAG, "user is not logged in. Invalid operation");
			}
		} else {
			// A skipped sync still notifies the callback, with null as its argument.
			if (callback != null)
				callback.onUpdate(null);
			Logger.info(TAG, "Skipping syncing now");
		}
	}
}
