/*
 * Lists users from a content provider and searches them as the user types. Each change to the
 * query restarts the loader with a search URI in its bundle. An empty query falls back to either
 * all users or a fixed users URI, depending on a cloud config flag. When the provider hands back a
 * search URI, the query goes to the server search API together with the fragment's change
 * observer. A ConnectivityChangeListener, registered only between onResume and onPause, keeps a
 * network flag. That flag decides whether tapping a row opens a chat; the signed-in user's own row
 * is dimmed and does nothing when tapped.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ApiFacade;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.UsersTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.UserListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ConnectivityChangeListener;

import org.apache.commons.lang3.StringUtils;

public class UserSearchFragment extends UserListFragment implements ConnectivityChangeListener.Listener {
    /**
     * Starts false, so taps show the offline toast until onConnectivityChanged reports a
     * connection.
     */
    private boolean networkAvailable;

    @Override
    public void onConnectivityChanged(final boolean isConnected) {
        networkAvailable = isConnected;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        setSearchEnabled(true);
        return view;
    }

    @Override
    protected void onSearchTextChanged(final String query) {
        // An empty query puts no URI in the bundle, so createLoader falls back to its default. The
        // search URI is built either way but is only used for non-empty text.
        final Bundle b = new Bundle();
        final Uri uri = UsersTable.searchUri(query);
        if (!StringUtils.isEmpty(query)) {
            b.putString("URI", uri.toString());
        }
        restartSearch(b);
    }

    @Override
    public void onUriReceived(final Uri uri) {
        // The query is the third path segment. A URI with fewer than three segments throws, and a
        // blank query makes no server call.
        final String query = uri.getPathSegments().get(2);
        if (StringUtils.isNotBlank(query)) {
            ApiFacade.searchUsers(query, getChangeObserver());
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        super.onLoadFinished(loader, data);
        // After a load, the empty view swaps its spinner for the message text, so an empty result
        // reads as no matches rather than as still loading.
        if (getListView() != null && getListView().getEmptyView() != null) {
            final View emptyView = getListView().getEmptyView();
            emptyView.findViewById(R.id.empty_list_textview).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
        }
    }

    @Override
    public int getAvatarSize() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (searchView != null) {
            searchView.setSearchIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ((MainTabActivity)getActivity()).setBottomBarVisible(false);
                    onSearchTextChanged(searchView.getText());
                }
            });
        }
    }

    @Override
    protected String getEmptyMessage() {
        return getResources().getString(R.string.search_users);
    }

    @Override
    protected CursorLoader createLoader(final int id, final Bundle bundle) {
        Uri uri;
        // A null or empty bundle, or one without a URI, uses the default: Uri.EMPTY when
        // search-all-users is on, otherwise contentUri14. Results sort by last name, ignoring
        // case, and then by user id.
        if (bundle == null || bundle.isEmpty() || !bundle.containsKey("URI")) {
            if (isSearchAllUsersEnabled()) {
                uri = Uri.EMPTY;
            } else {
                uri = UsersTable.contentUri14;
            }
        } else {
            uri = Uri.parse(bundle.getString("URI"));
        }
        return new CursorLoader(context, uri, ListQueries.UserProfileColumns.userProfileColumns, null, null, "last_name COLLATE NOCASE, user.user_id");
    }

    @Override
    protected boolean hasRefreshMenu() {
        return false;
    }

    @Override
    protected int getLoaderId() {
        return 205;
    }

    private Context context;
    private ConnectivityChangeListener networkMonitor;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // context is set before the base onCreate runs, so it is already there for any override in
        // this class that runs during that call.
        context = getActivity();
        super.onCreate(savedInstanceState);
        networkMonitor = new ConnectivityChangeListener(getContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is only registered while the fragment is resumed, so connectivity changes
        // during a pause leave networkAvailable as it was.
        networkMonitor.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        networkMonitor.unregister();
    }

    @Override
    public boolean isAutoRequery() {
        return false;
    }

    @Override
    protected void handleItemClick(final AbsListView l, final View view, final int position, final long id) {
        if (networkAvailable) {
            final Cursor c = (Cursor) l.getAdapter().getItem(position);
            // Column 1 holds the user id. Tapping the signed-in user's own row does nothing.
            if (!c.getString(1).equals(AppPreferences.getUserId(context))) {
                startActivity(MessagingActivity.newIntent(
                        WelreTorApplication.getInstance(),
                        "",
                        0,
                        UserProfile.fromCursor(c)));
            }
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_LONG).show();
        }
    }

    private ImageButton followButton;

    @Override
    protected void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);

        followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);
        // INVISIBLE hides the follow button but keeps its space in the layout. The field refers
        // only to the button of the row bound most recently.
        followButton.setVisibility(View.INVISIBLE);

        // The signed-in user's own row is drawn at half opacity.
        if (cursor.getString(1).equals(AppPreferences.getUserId(context))) {
            view.setAlpha(0.5f);
        }
    }

    @Override
    protected View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return getActivity().getLayoutInflater().inflate(R.layout.user_list_item, parent, false);
    }

    @Override
    protected void startSearch2() {
        // Starts the activity's search, passing an app-data bundle that names this fragment and
        // carries the search URI built from a null query.
        final Bundle b = new Bundle();
        final Uri uri = UsersTable.searchUri((String) null);
        b.putString("callingFragment", UserSearchFragment.class.getSimpleName());
        b.putString("URI", uri.toString());
        getActivity().startSearch(null, false, b, false);
    }

    protected void restartSearch(final Bundle b) {
        // restartLoader drops any load already running for this id and calls createLoader with the
        // new bundle.
        LoaderManager.getInstance(this).restartLoader(getLoaderId(), b, this);
    }

    private boolean isSearchAllUsersEnabled() {
        // Falls back to false when the config gives no value.
        return CloudConfigFileManager.getBooleanOrDefault(getActivity(), ConfigKey.ENABLE_SEARCH_ALL_USERS, false);
    }
}
