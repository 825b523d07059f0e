package me.welretor.ui.phone;

import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.LeadListFragment;

/**
 * Displays all of the users that exchanged contact information.
 * @see TabFragmentActivity
 * @see LeadListFragment
 */
public class LeadListFragmentActivity extends TabFragmentActivity {
	
	/**
	 * A reference is kept to the fragment that onCreate creates and sets.
	 */
	private LeadListFragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listFragment = new LeadListFragment();
		// The fragment is set directly in onCreate rather than through createDefaultFragment.
		setResumeHandler(listFragment);
	}
}
