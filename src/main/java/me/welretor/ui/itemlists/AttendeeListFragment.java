/*
 * Shows a list of attendees and a toolbar spinner for choosing which group of them to view. Two
 * loaders share this fragment's callbacks. Loader 204 reads the groups, and when any exist it
 * fills the spinner adapter and puts the spinner into the toolbar. Loader 205 reads the users and
 * feeds the base class's list adapter. Picking a spinner entry starts the matching remote load,
 * clears the search view and restarts loader 205 with an "id" argument, which createLoader turns
 * into a content URI; opening search hides the spinner and closing it shows it again.
 */
package me.welretor.ui.itemlists;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import androidx.appcompat.widget.Toolbar;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.ApiFacade;
import me.welretor.db.provider.GroupTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.CursorSpinnerAdapter;
import me.welretor.views.SearchFilterCursor;

public class AttendeeListFragment extends ItemListBaseFragment {

    /**
     * Created lazily on the first non-empty group result and reused for later ones; cleared in
     * onDestroy.
     */
    private CursorSpinnerAdapter attendeeAdapter;
    /**
     * Set only once addSpinnerToToolbar has found a toolbar, so it stays null if the activity has
     * none.
     */
    private Spinner spinner;
    
    @Override
    public void onDestroy() {
        attendeeAdapter = null;
        super.onDestroy();
    }
    
    @Override
    protected void onSearchIconClicked() {
        // Both checks mean the spinner is touched only after a group result has built it.
        if (attendeeAdapter != null && spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results can still arrive after the fragment has been detached, when its activity and
        // views are gone.
        if (!isAdded()) {
            return;
        }

        // Loader 205 is the user list shown in the fragment's own list.
        if (loader.getId() == 205) {
            getCursorAdapter().changeCursor(cursor);
            setListShown(true);

            if (cursor != null) {
                // An empty user result ends the loading state here; a non-empty one leaves it as
                // it is.
                if (cursor.getCount() == 0) {
                    showLoadingState(false);
                }
            }
        }
        else if (loader.getId() == 204) {
            if (cursor.getCount() > 0) {
                Cursor wrappedCursor = wrapCursor(cursor);
                
                if (attendeeAdapter == null) {
                      // The spinner shows column 2 of each group row, the same name that
                      // onItemSelected compares, and uses one view type for every row.
                      attendeeAdapter = new CursorSpinnerAdapter(context, null, 0, false) {
                        @Override
                        public int getTextColumn() {
                            return 2;
                        }
    
                        @Override
                        public int getViewTypeCount() {
                            return 1;
                        }
                    };

                }
                attendeeAdapter.changeCursor(wrappedCursor);
                // Outside a TabFragmentActivity the activity is cast to MainTabActivity and asked
                // to inflate its person toolbar before the spinner is added.
                if (!(getActivity() instanceof TabFragmentActivity)) {
                    ((MainTabActivity)getActivity()).inflatePersonToolbar();
                }
                addSpinnerToToolbar(attendeeAdapter);
            }
            else {
                setScrollingEnabled(true);
            }
        }
    }
    
    @Override
    protected CursorLoader createLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == 205) {
            // With no arguments the list covers all users, or uses an empty URI when
            // searchAllUsers is set.
            Uri uri = searchAllUsers ? Uri.EMPTY : UsersTable.CONTENT_URI;
            // An "id" argument is checked before "URI": "All", in any letter case, keeps the
            // all-users choice, and any other value is treated as a group id.
            if (args != null && !args.isEmpty() && args.containsKey("id")) {
                String groupId = args.getString("id");
                if ("All".equalsIgnoreCase(groupId)) {
                    uri = searchAllUsers ? Uri.EMPTY : UsersTable.CONTENT_URI;
                }
                else {
                    uri = UsersTable.groupUri(groupId);
                }
            }
            else if (args != null && !args.isEmpty() && args.containsKey("URI")) {
                uri = Uri.parse(args.getString("URI"));            
            }
            // Rows are sorted by last name ignoring case, with user_id breaking ties between equal
            // names.
            loader = new CursorLoader(getActivity(), uri, 
                    ListQueries.UserProfileColumns.userProfileColumns, null, null, "last_name COLLATE NOCASE, user.user_id");
        }
        else if (id == 204) {
            // Groups sort by a rank first and then by name: group_id 0 ranks 0, group_id 1 ranks
            // 1, all others 2. For example, ids 5, 1 and 0 come out as 0, 1, 5 whatever their
            // names.
            loader = new CursorLoader(getActivity(), GroupTable.CONTENT_URI, ListQueries.GroupAppColumns.groupAppColumns, 
                    null, null, 
                    "case when group_id = 1 " + 
                     " then 1 " + 
                     " when group_id = 0 then 0 " + 
                     " else 2 end , " + 
                     "group_name");
        }        
        // Any id other than 204 or 205 yields null.
        return loader;
    }

    @Override
    public void closeSearch() {
        super.closeSearch();
        
        // Undoes what onSearchIconClicked did: scrolling is turned off while the spinner is back,
        // and the group loader is reconnected.
        if (attendeeAdapter != null && spinner != null) {
            setScrollingEnabled(false);
            spinner.setVisibility(View.VISIBLE);
            logSearchEntered();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a search is active the group loader is left alone; closeSearch reconnects it
        // later.
        if (!isSearchActive()) {
            logSearchEntered();
        }
    }
    
    @Override
    protected Uri trackProfileView(String attendeeId) {
        // Profile views are tracked under the users search URI built from the attendee id.
        return UsersTable.searchUri(attendeeId);
    }

    private void addSpinnerToToolbar(CursorSpinnerAdapter attendeeAdapter2) {
        Toolbar toolbar = ((MainTabActivity)getActivity()).getToolbar();
        if (toolbar != null) {            
            // Because attachToRoot is true, inflate returns the toolbar itself, so the spinner is
            // looked up anywhere inside the toolbar.
            View layout = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar, true);
            spinner = (Spinner)layout.findViewById(R.id.spinner);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    Bundle args = new Bundle();
                    // The adapter holds the wrapped group cursor: column 1 is the entry's id and
                    // column 2 its display name.
                    Cursor cursor = (Cursor)attendeeAdapter.getItem(position);
                    String filterUserId = cursor.getString(1);
                    String name = cursor.getString(2);
                    // Entries are told apart by comparing their names, ignoring case, with the
                    // localized "All" and "Your Matches" strings.
                    if (name.equalsIgnoreCase(ImageUtils.getLocalizedString(context, "All"))) {
                        refreshData();
                        args.putString("id", "All");
                    }
                    else if (name.equalsIgnoreCase(ImageUtils.getLocalizedString(context, "Your Matches"))) {
                        selectYourMatches();
                        // The matches are cached under this group's id.
                        args.putString("id", filterUserId);
                    }
                    else {
                        selectUser(filterUserId);
                        args.putString("id", cursor.getString(1));
                    }
                    // A new selection drops any typed search text, so the restarted list is not
                    // filtered by it.
                    if (searchView != null) {
                        searchView.setInputVisible(false);
                        searchView.clearText();
                    }
                           
                    // Restarts the user loader; createLoader maps the "id" value to the URI to
                    // query.
                    restartLoader(args);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    
                }
            });
            spinner.setAdapter(attendeeAdapter2);
        }
    }

    private void logSearchEntered() {
        // initLoader reuses loader 204 when it already exists, so repeated calls reconnect to it
        // instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(
                204, null, this);
    }
    
    /**
     * @return the cursor wrapped in a {@link SearchFilterCursor}
     */
    protected Cursor wrapCursor(Cursor cursor) {
        // How the wrapper filters rows depends on searchAllUsers, passed inverted, and on
        // peopleMatching.
        return new SearchFilterCursor(cursor, !searchAllUsers, peopleMatching);
    }

    @Override
    protected void refreshData() {
    }

    /**
     * Starts the remote load behind the "Your Matches" entry.
     */
    private void selectYourMatches() {
        ApiFacade.loadDefaultList();
    }

    /**
     * Starts the remote load for the chosen entry's id.
     */
    private void selectUser(String filterUserId) {
        ApiFacade.loadUsersList(filterUserId);
    }

    @Override
    public String getScreenName() {
        return "attendees";
    }

}
