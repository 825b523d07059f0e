/*
 * Shows two FollowListFragment tabs for one user, followers first and following second. The user
 * id passed under "ARGS" is turned into a content URI for each tab, and the tab given as "index"
 * is selected once the view is built.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.UsersTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.itemlists.FollowListFragment;

public class FollowTabsFragment extends TabbedPagerFragment {

	/**
	 * startPosition indexes the tabs in the order getTabs adds them: 0 opens followers, 1 opens
	 * following.
	 */
	public static FollowTabsFragment newInstance(String userId, int startPosition) {
		FollowTabsFragment fragment = new FollowTabsFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", userId);
		args.putInt("index", startPosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public List<Pair<Class<?>, Bundle>> getTabs() {
		List<Pair<Class<?>, Bundle>> result = new ArrayList<Pair<Class<?>,Bundle>>();

		Bundle followedByArgs = new Bundle();
		// Each tab gets its URI string under the same "ARGS" key and its title under "tabTitle".
		followedByArgs.putString("ARGS", UsersTable.followedByUri(getArguments().getString("ARGS")).toString());
		followedByArgs.putString("tabTitle", getString(R.string.followers));
		result.add(new Pair<Class<?>, Bundle>(FollowListFragment.class, followedByArgs));

		Bundle followingArgs = new Bundle();
		followingArgs.putString("ARGS", UsersTable.followingUri(getArguments().getString("ARGS")).toString());
		followingArgs.putString("tabTitle", getString(R.string.following));
		result.add(new Pair<Class<?>, Bundle>(FollowListFragment.class, followingArgs));

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = this.getArguments();
		// Selection happens after super.onCreateView returns; without arguments, the superclass's
		// default tab stays selected.
		if ( args != null ) {
			// select the tab given in the arguments, the first one by default
			int i = args.getInt("index", 0);

			selectTab( i );
		}
		return view;
	}

}
