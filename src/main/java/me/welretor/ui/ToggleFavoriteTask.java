package me.welretor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.AppPreferences;
import me.welretor.db.provider.UsersTable;
import me.welretor.model.UserProfile;

/**
 * Adds or removes a follow row for the current user. The first id passed to execute is the target
 * user. Any extra ids are ignored, and passing none throws.
 */
public class ToggleFavoriteTask extends AsyncTask<String, Void, Void> {

	private Context appContext;
	private boolean add;
	
	public ToggleFavoriteTask(Context context, boolean add) {
        super();
        // The application context is kept so the background work does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.add = add;
	}
	
	@Override
	protected Void doInBackground(String... ids) {
		return updateSession(ids);
	}
	
	protected Void updateSession(String... ids) {
		String id = ids[0];
		UserProfile mUser = AppPreferences.getCurrentUser(appContext);
		if (add) {
			ContentValues follow = UserProfile.toFollowingValues(mUser.getId(), id);
			appContext.getContentResolver().insert(UsersTable.followedByAllUri(), follow);
		} else {
			// The selection argument is null, but the id pair is still passed as selection args.
			// The current user id (the follower) comes first, then the target id.
			appContext.getContentResolver().delete(UsersTable.followedByAllUri(),
					null, new String[]{String.valueOf(mUser.getId()), String.valueOf(id)});
		}
		return null;
	}	
}
