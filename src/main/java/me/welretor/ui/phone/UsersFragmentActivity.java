package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.List;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.provider.UsersTable;
import me.welretor.ui.itemlists.AttendeeListFragment;
import me.welretor.ui.itemlists.PeopleSearchListFragment;

/**
 * Displays a list of all the attendees, or of the users with the given ids.
 */
public class UsersFragmentActivity extends TabFragmentActivity {

	public static Intent newIntent(Context context, List<String> ids) {
		Uri usersUri = UsersTable.idsUri(ids);
		Intent intent = new Intent(context, UsersFragmentActivity.class);
		// The ids travel as the intent data uri. A non-null uri selects the search list.
		intent.setData(usersUri);
		return intent;
	}

	/**
	 * Returns the intent to open the UsersFragmentActivity without user ids.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, UsersFragmentActivity.class);
	}
	
	@Override
	protected Fragment createDefaultFragment() {
		// A null intent or missing data shows every attendee.
		if (getIntent() == null || getIntent().getData() == null) {
			return new AttendeeListFragment();
		} else {
			return new PeopleSearchListFragment();
		}
	}
}
