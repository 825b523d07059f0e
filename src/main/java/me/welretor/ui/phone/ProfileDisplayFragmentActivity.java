/*
 * Opens a ProfileV2Fragment for a user and forwards activity results to it. Both newIntent
 * overloads turn the user id into a users-table URI string stored under "ARGS", and the second
 * also stores an activity id under "ACTIVITY_ID". The created fragment is kept in a field so that
 * onActivityResult can reach it.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.provider.UsersTable;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

/**
 * Displays the profile of a given user. An activity id can optionally be passed along.
 */
public class ProfileDisplayFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Don't add an activity id if not applicable
	 */
	public static Intent newIntent(String id, Context c) {
		Intent intent = new Intent(c, ProfileDisplayFragmentActivity.class);
		// String.valueOf turns a null id into the text "null" rather than failing.
		intent.putExtra("ARGS", UsersTable.byIdUri(String.valueOf(id)).toString());
		return intent;
	}
	
	public static Intent newIntent(String id, Context c, String commentActivityId) {
		Intent intent = new Intent(c, ProfileDisplayFragmentActivity.class);
		intent.putExtra("ARGS", UsersTable.byIdUri(String.valueOf(id)).toString());
		intent.putExtra("ACTIVITY_ID", commentActivityId);
		return intent;
	}

	private Fragment fragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field stays null until createDefaultFragment runs.
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Fragment createDefaultFragment() {
		fragment = new ProfileV2Fragment();
		return fragment;
	}
}
