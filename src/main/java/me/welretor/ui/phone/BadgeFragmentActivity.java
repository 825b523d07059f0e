/*
 * Supplies an AchievementFragment as the only default fragment of a TabFragmentActivity screen,
 * without reading or passing on any intent extras.
 */
package me.welretor.ui.phone;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.AchievementFragment;

/**
 * Displays the achievements.
 * @see TabFragmentActivity
 * @see AchievementFragment
 */
public class BadgeFragmentActivity extends TabFragmentActivity {
	@Override
	protected Fragment createDefaultFragment() {
		AchievementFragment badgeFragment = new AchievementFragment();
		return badgeFragment;
	}
}
