/*
 * Searches within a fixed set of users. Their ids are given as a comma-separated last path segment
 * of the activity intent's data URI. Search-all-users is always on and people matching always off
 * here. Loader 205 queries the search URI from the bundle's "URI" key, or the intent data URI when
 * that key is missing. Results are sorted by last name, ignoring case, then by user id.
 */
package me.welretor.ui.itemlists;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import java.util.Arrays;
import java.util.List;

import me.welretor.db.provider.UsersTable;

public class PeopleSearchListFragment extends ItemListBaseFragment {

    @Override
    protected boolean isSearchAllUsersEnabled() {
        return true;
    }

    @Override
    protected CursorLoader createLoader(int id, Bundle args) {
        final CursorLoader loader;

        switch (id) {
            case 205:
                Uri groupUri;

                // A null or empty bundle, or one without "URI" (the first load or an empty
                // search), falls back to the intent's data URI.
                if (args != null && !args.isEmpty() && args.containsKey("URI")) {
                    groupUri = Uri.parse(args.getString("URI"));
                } else {
                    groupUri = getIntent().getData();
                }

                loader = new CursorLoader(getActivity(), groupUri, ListQueries.UserProfileColumns.userProfileColumns, null, null, "last_name COLLATE NOCASE, user.user_id");
                break;

            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results are ignored once the fragment is detached or when they come from another loader.
        // An empty result also hides the loading state.
        if (isAdded() && loader.getId() == 205) {
            getCursorAdapter().swapCursor(cursor);
            setListShown(true);
            if (cursor != null && cursor.getCount() == 0) {
                showLoadingState(false);
            }
        }
    }

    @Override
    protected Uri trackProfileView(String searchText) {
        List<String> ids = getUserIds();
        return UsersTable.idsSearchUri(ids, searchText);
    }

    private List<String> getUserIds() {
        // For a last path segment "12,34,56" this gives ["12", "34", "56"]. Arrays.asList returns
        // a fixed-size list, so elements cannot be added or removed.
        List<String> ids = Arrays.asList(getIntent().getData().getLastPathSegment().split(","));
        return ids;
    }

    @Override
    protected boolean isPeopleMatchingEnabled() {
        return false;
    }
}
