/*
 * Base fragment for searchable user lists. onCreate reads the search-all-users and people-matching
 * flags from cloud config, then turns on selection, search and scrolling. Search text goes through
 * onSearchTextChanged to the subclass's trackProfileView URI, which is stored in a loader bundle
 * under "URI" before loader 205 is restarted. onActivityCreated starts that same loader with no
 * arguments, and onUriReceived starts a remote user search for the name in a URI's third path
 * segment. Subclasses must create the loader for id 205 and may override the two flag methods.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import org.apache.commons.lang3.StringUtils;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.config.ConfigKey;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.UserListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ListSelectionView;

public abstract class ItemListBaseFragment extends UserListFragment implements ListQueries.GroupAppColumns {

    protected boolean peopleMatching = false;
    protected boolean searchAllUsers = true;
    protected Context context;
    private boolean searchLogged = false;

    /** Returns the URI the loader queries for the given search text. */
    protected abstract Uri trackProfileView(String searchText);

    @Override
    public boolean isAutoRequery() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        // Both flags are read through overridable methods, so a subclass can force a value without
        // consulting cloud config; PeopleSearchListFragment does this.
        searchAllUsers = this.isSearchAllUsersEnabled();
        peopleMatching = this.isPeopleMatchingEnabled();

        super.onCreate(savedInstanceState);

        // Selection is enabled only when the adapter also implements ListSelectionView; any other
        // adapter is left as it is.
        if (getCursorAdapter() instanceof ListSelectionView) {
            ((ListSelectionView) getCursorAdapter()).setSelectionEnabled(true);
        }
        setSearchEnabled(true);
        setScrollingEnabled(true);
        setTitleFromResource(R.string.attendees);
    }

    @Override
    public int getAvatarSize() {
        return 0;
    }

    @Override
    protected void initFromArguments() {

    }

    protected boolean isSearchAllUsersEnabled() {
        return CloudConfigFileManager.getBooleanOrDefault(getActivity(), ConfigKey.ENABLE_SEARCH_ALL_USERS, false);
    }

    protected boolean isPeopleMatchingEnabled() {
        return CloudConfigFileManager.getBooleanOrDefault(getActivity(), ConfigKey.ENABLE_PEOPLE_MATCHING, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (searchView != null) {
            searchView.setSearchIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Update tab bar
                    ((MainTabActivity) getActivity()).setBottomBarVisible(false);

                    // Tapping the icon runs the text already in the box as a search, without
                    // waiting for the next text change.
                    onSearchTextChanged(searchView.getText());

                    onSearchIconClicked();
                }
            });
        }
    }

    protected void onSearchIconClicked() {

    }

    @Override
    protected String getEmptyMessage() {
        if (searchAllUsers) {
            return getResources().getString(R.string.search_users);
        }
        return super.getEmptyMessage();
    }

    @Override
    public void onUriReceived(Uri uri) {
        // Index 2 must exist, so a URI with fewer than three path segments throws
        // IndexOutOfBoundsException; an empty segment skips the request.
        String name = uri.getPathSegments().get(2);
        if (!StringUtils.isEmpty(name)) {
            ApiFacade.searchUsers(name, getChangeObserver());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (searchAllUsers) {
            // With search-all-users on, the loading state is hidden and the empty view prompts the
            // user to search, so no spinner shows before the first query.
            showLoadingState(false);
            ((TextView) getListView().getEmptyView().findViewById(R.id.empty_list_textview)).setText(R.string.enable_search_all_users_empty_view_prompt);
        }

        // A null bundle has no "URI" key, so the subclass's loader builds its default, unfiltered
        // query.
        restartLoader(null);
    }

    @Override
    protected int getLoaderId() {
        // Must stay equal to the id passed in restartLoader and handled by the subclass's
        // createLoader.
        return 205;
    }

    @Override
    protected void onSearchTextChanged(String s) {
        // The search metric is sent only once per fragment instance, on the first text change.
        if (!searchLogged) {
            searchLogged = true;
            logSearchEntered();
        }
        Bundle args = new Bundle();
        Uri uri = trackProfileView(s);
        // trackProfileView is still called for empty text, but its URI is dropped; an empty bundle
        // makes the loader fall back to its default query.
        if (!StringUtils.isEmpty(s)) {
            args.putString("URI", uri.toString());
        }
        restartLoader(args);
    }

    protected void restartLoader(Bundle args) {
        // restartLoader discards any running loader with this id and starts a new one with the
        // given arguments.
        LoaderManager.getInstance(this).restartLoader(205, args, this);
    }

    @Override
    protected boolean hasRefreshMenu() {
        return false;
    }

    private void logSearchEntered() {
        MetricBuilder.create().withMetricType("action")
                .withIdentifier("enterListSearchTextField").withProperty("ListId", (Object) null).withProperty("View", (Object) getScreenName())
                .send();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof TabFragmentActivity) {
            ((MainTabActivity) getActivity()).resetToolbar();
        }
    }
}
