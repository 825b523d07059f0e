/*
 * Shows either the followers or the followed users of one person, chosen by the content URI passed
 * under "ARGS". getLoaderId checks the URI's path to pick loader 207 (following) or 206
 * (followers) and sets the matching flag, which getScreenName and the view metric then read.
 * refreshData asks the API for the same list, keyed by the URI's last path segment, while the
 * loader queries listUri itself. An EmptyEvent from the event bus ends the loading state, and only
 * the first load result is logged as a view metric.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.analytics.ScreenTypeResolver.FlaggedValue;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.UsersTable;
import me.welretor.events.EmptyEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.UserListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowListFragment extends UserListFragment {

    /**
     * Both are false until getLoaderId runs, and each call to it sets one of them.
     */
    boolean isFollowers = false;
    boolean isFollowing = false;
    private Uri listUri;
    private Context activity;
    /**
     * Keeps the view metric to the first load result, so later reloads do not send it again.
     */
    private boolean hasLoggedView = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyEvent e) {
        showLoadingState(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        // Injection runs before super.onCreate, so injected members are set before the base
        // class's creation steps.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFromArguments() {
        // listUri stays null when the fragment has no arguments.
        listUri = getArguments() != null ? Uri.parse(getArguments().getString("ARGS")) : null;
    }

    @Override
    protected int getLoaderId() {
        if (UsersTable.isFollowingPath(listUri)) {
            isFollowing = true;
            return 207;
        } else {
            isFollowers = true;
            return 206;
        }
    }

    @Override
    protected void refreshData() {
        // The last path segment names the user whose list is shown. For example, a URI ending in
        // "/42" loads the list for user 42.
        String userId = listUri.getLastPathSegment();
        if (UsersTable.isFollowingPath(listUri)) {
            ApiFacade.loadFollowingList(userId, getChangeObserver());
        } else {
            ApiFacade.loadFollowerList(userId, getChangeObserver());
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        // The check stops a second onActivityCreated from registering again, which the event bus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (!hasLoggedView) {
            logFollowList(cursor);  
            hasLoggedView = true;
        }
    }
    
    @Override
    protected String getEmptyMessage() {
        return UsersTable.isFollowingPath(listUri) ? getString(R.string.no_following) : getString(R.string.no_followers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // no menu items for follower list
    }
    
    @Override
    public int getAvatarSize() {
        return 1;
    }

    @Override
    protected CursorLoader createLoader(int id, Bundle args) {
        // Every loader id queries the same listUri, sorted by last name ignoring case and then by
        // user_id.
        return new CursorLoader(getActivity(), listUri, ListQueries.UserProfileColumns.userProfileColumns, 
                null, null, "last_name COLLATE NOCASE, user.user_id");
    }

    @Override
    protected void startSearch2() {
    }

    @Override
    public String getScreenName() {
        if (isFollowing) {
            return "following";
        }
        else if (isFollowers) {
            return "followers";
        }
        // Null until getLoaderId has picked a list type.
        return null;
    }
    
    private void logFollowList(Cursor cursor) {
        MetricBuilder mb = MetricBuilder.create().withMetricType("view");                
        String attendeeId =  listUri.getLastPathSegment();
        String propName = isFollowers ? "Followers" : "Following";
        String viewName = isFollowers ? "followers" : "following";
        List<FlaggedValue> following = new ArrayList<FlaggedValue>();
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            // Rewinds to before the first row, so every row is read wherever the adapter left the
            // cursor.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String userId = cursor.getString(1);
                // The cache is asked about attendeeId, the list owner, so every row gets the same
                // value.
                boolean userFollowed = CacheManager.getInstance().isFollowing(attendeeId);
                // A row counts as isDiit when column 8 holds non-blank text.
                boolean isDiit = org.apache.commons.lang3.StringUtils.isNotBlank(cursor.getString(8));
                FlaggedValue flaggedValue = new FlaggedValue(userId, 
                        cursor.getPosition(), userFollowed, isDiit);
                following.add(flaggedValue);
            }
        }
        // A null or empty cursor still sends the metric, with Count 0 and an empty list.
        mb.withProperty("Count", count);
        mb.withProperty("UserId", (Object) attendeeId);
        mb.withProperty(propName, following);
        mb.withIdentifier(viewName).send();
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected void sendViewAnalytics() {
    }

    @Override
    public boolean isAutoRequery() {
        return false;
    }
}
