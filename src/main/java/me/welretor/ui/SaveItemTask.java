/*
 * Inserts one UserProfile into the local users content provider on a background thread, writing
 * only the first profile passed to execute.
 */
package me.welretor.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.db.provider.UsersTable;
import me.welretor.model.UserProfile;

/**
 * Save a user profile to the local database
 */
public class SaveItemTask extends AsyncTask<UserProfile, Integer, Void> {

	public SaveItemTask(Context ctx) {
		// This check runs on the calling thread when the task is constructed, before any insert is
		// queued.
		WelreTorApplication.checkDatabaseEncryption();
		// Keeping the application context means the task does not hold on to an activity while it
		// runs.
		this.context = ctx.getApplicationContext();
	}

	@Override
	protected Void doInBackground(UserProfile... params) {
		return insertItem(params);
	}

	protected Void insertItem(UserProfile... params) {
		// The URI is built from the profile's id, and any profiles after the first are ignored.
		Uri uri = UsersTable.byIdUri(params[0].getId());
		ContentResolver resolver = this.context.getContentResolver();
		resolver.insert(uri, UserProfile.toContentValues(params[0]));

		return null;
	}

	private Context context;
}
