/*
 * Shows the users mapped to one exhibitor item in a cursor-backed list and reports them to
 * analytics once. The item id comes from the "itemId" argument set by trackProfileView.
 * initFromArguments reads it and finishes the host activity when the id is absent or blank, and
 * createLoader uses it to query the mapping table. The fragment listens to CacheManager from
 * onCreate until onDestroy, and each cache load restarts the loader. When a load finishes, the
 * rows go to the base class first and then to trackUsers, which builds one view metric.
 */
package me.welretor.ui.exhibitor.boothstaff;

import androidx.cursoradapter.widget.CursorAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.UserExhibitorMappingTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.UserListFragment;
import me.welretor.ui.itemlists.AbstractCursorListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class BoothStaffListFragment extends UserListFragment implements CacheListener {

    private String itemId;
    private Context context;

    /**
     * Set after the first non-null cursor reaches trackUsers, so loader restarts triggered by
     * cache loads do not send the view metric again.
     */
    private boolean loaded = false;

    /**
     * Factory that stores the item id under the "itemId" key that initFromArguments reads later.
     */
    public static BoothStaffListFragment trackProfileView(String itemId) {
        BoothStaffListFragment fragment = new BoothStaffListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("itemId", itemId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected void startSearch2() {
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onCacheLoaded() {
        // Skips the restart when the fragment is not currently added to an activity.
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromResource(R.string.booth_staff);
        CacheManager.getInstance().addListener(this);
    }

    @Override
    protected void initFromArguments() {
        // A missing key and a blank value (null, empty or whitespace only) are handled the same
        // way: an error toast, then the host activity is finished.
        if (getArguments() != null && getArguments().containsKey("itemId")) {
            this.itemId = getArguments().getString("itemId");
            if (StringUtils.isBlank(itemId)) {
                // No exhibitor id, finish.
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            // No exhibitor id, finish.
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CacheManager.getInstance().removeListener(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        trackUsers(data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected CursorAdapter createCursorAdapter() {
        return new AbstractCursorListFragment.CursorListAdapter(getActivity(), createCursor(), getAdapterFlags(), false);
    }

    @Override
    protected CursorLoader createLoader(int id, Bundle args) {
        // Sorting on last_name COLLATE NOCASE orders "adams" before "Baker" whatever the case.
        // user.user_id breaks ties between equal last names so their order stays stable.
        return new CursorLoader(getActivity(),
                UserExhibitorMappingTable.itemUsersUri(itemId),
                ListQueries.UserProfileColumns.userProfileColumns,
                null,
                null,
                "last_name COLLATE NOCASE, user.user_id");
    }

    @Override
    public int getAvatarSize() {
        return 1;
    }

    private void trackUsers(Cursor cursor) {
        // A null cursor returns before loaded is set, so a later non-null load can still be
        // tracked.
        if (loaded || cursor == null) {
            return;
        }
        loaded = true;
        List<ScreenTypeResolver.FlaggedValue> items = new ArrayList<>();
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                UserProfile user = UserProfile.fromCursor(cursor);
                boolean followed = CacheManager.getInstance().isFollowing(user.getUserId());
                // Each user becomes one entry holding its id, its zero-based row index, whether
                // the cache says it is followed, and whether its image URL is non-blank. For
                // example, the third row gets index 2.
                items.add(new ScreenTypeResolver.FlaggedValue(user.getUserId(),
                        i,
                        followed,
                        StringUtils.isNotBlank(user.getImageUrl())));
                i++;
            }
        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.getMessage(), e);
            return;
        }
        MetricBuilder metrics = MetricBuilder.create();
        metrics.withMetricType("view")
                .withIdentifier("list");

        // When the cursor had no rows, the builder is discarded and nothing is sent.
        if (items.size() > 0) {
            metrics.withProperty("Users", items);
            metrics.send();
        }
    }

    @Override
    public String getScreenName() {
        return "list";
    }
}
