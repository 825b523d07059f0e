/*
 * Opens the connections screen for a user. The intent carries the user id under "ARGS" and an
 * optional tab index, and createDefaultFragment passes both to FollowTabsFragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.FollowTabsFragment;

public class ConnectionsFragmentActivity extends TabFragmentActivity {
	
	public static Intent newIntent(String userId, Context context) {
		Intent intent = new Intent(context, ConnectionsFragmentActivity.class);
		intent.putExtra("ARGS", userId);
		return intent;
	}
	
	public static Intent newIntent(String userId, Context context, int index) {
		Intent intent = new Intent(context, ConnectionsFragmentActivity.class);
		intent.putExtra("ARGS", userId);
		intent.putExtra("index", index);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitleRes(R.string.connections);
	}

	@Override
	protected Fragment createDefaultFragment() {
		// Intents built by the two-argument newIntent have no "index", so getIntExtra falls back
		// to 0.
		return FollowTabsFragment.newInstance(getIntent().getStringExtra("ARGS"), getIntent().getIntExtra("index", 0));
	}
}
