/*
 * Hosts a new ListGroupFragment as the default fragment of a TabFragmentActivity, without setting
 * any arguments.
 */
package me.welretor.ui.phone;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.ListGroupFragment;

public class SubjectListFragmentActivity extends TabFragmentActivity {
	
	@Override
	protected Fragment createDefaultFragment() {
		return new ListGroupFragment();
	}
}
