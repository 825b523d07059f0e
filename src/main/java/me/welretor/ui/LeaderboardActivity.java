/*
 * Leaderboard screen: createIntent builds a plain launch intent, and the tab host starts on a new
 * LeaderboardFragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class LeaderboardActivity extends TabFragmentActivity {
	public static Intent createIntent(Context context){
		return new Intent(context, LeaderboardActivity.class);
	}

	@Override
	protected Fragment createDefaultFragment() {
		return new LeaderboardFragment();
	}
}
