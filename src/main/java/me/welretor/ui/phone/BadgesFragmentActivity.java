/*
 * Opens a BadgesFragment for the user id carried in the intent: newIntent writes the id under
 * "USER_ID" and createDefaultFragment reads it back.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BadgesFragment;

public class BadgesFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Returns the intent to open the BadgesFragmentActivity with a user id
	 */
	public static Intent newIntent(String id, Context context) {
		Intent intent = new Intent(context, BadgesFragmentActivity.class);
		intent.putExtra("USER_ID", id);
		return intent;
	}

	@Override
	protected Fragment createDefaultFragment() {
		// A missing extra yields a null id, and the false flag is passed to BadgesFragment
		// unchanged.
		return BadgesFragment.newInstance(getIntent().getStringExtra("USER_ID"), false);
	}
}
