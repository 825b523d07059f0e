/*
 * Shows one activity group in expanded form through an ActivityInfoView. The group comes from the
 * arguments and is bound at once. A cursor loader then reads the group's rows from the local
 * provider, newest first, and each result reloads the group's activities and rebinds the view with
 * its source. While the fragment is resumed it listens to CacheManager, and every cache load
 * restarts the loader so the view picks up refreshed rows.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.views.activityfeed.ActivityInfoView;

public class ActivityGroupFragment extends BaseFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, CacheListener {

    private ActivityGroup activityGroup;
    private ActivityInfoView activityInfoView;

    /**
     * layoutResId is inflated into the expanded container and must contain an ActivityInfoView
     * with the id activity_list_item_info.
     */
    public static ActivityGroupFragment newInstance(ActivityGroup activityGroup, int layoutResId) {
        ActivityGroupFragment fragment = new ActivityGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("activity_group", activityGroup);
        bundle.putInt("layout_resource_id", layoutResId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityGroup = (ActivityGroup) getArguments().getSerializable("activity_group");
        // onCreateLoader reads activityGroup, so it has to be assigned above before this call.
        // Restarting discards any earlier result, so each new view queries again.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        // This assumes the group holds at least one activity, because the title comes from the
        // first one's source.
        setTitleText(activityGroup.getActivities().get(0).getSource().getTitle());

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_info_expanded, container, false);
        // With attachToRoot true, inflate returns root itself, so the lookup below searches the
        // whole expanded layout.
        View activityContainer = inflater.inflate(getArguments().getInt("layout_resource_id"), root, true);
        activityInfoView = (ActivityInfoView) activityContainer.findViewById(R.id.activity_list_item_info);
        activityInfoView.bindActivity(activityGroup, true, getScreenName());
        return root;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query is filtered to this group's id and sorted by created descending, which puts
        // the newest activity first.
        Uri uri = ActivityGroupTable.byIdUri(activityGroup.getGroupId());
        return new androidx.loader.content.CursorLoader(getActivity(),uri,
                ListQueries.ActivityColumns.activityColumns,
                null, null, "created DESC");
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the view as it was bound from the arguments.
        if (data.moveToFirst()){
            activityGroup.loadActivities(data, ImageUtils.createGson());
            activityInfoView.bindActivityWithSource(activityGroup, getScreenName());
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {}

    @Override
    public String getScreenName() {
        return "activities";
    }

    @Override
    public void onCacheLoaded() {
        // A restart forces a fresh query against data the cache has just refreshed.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so cache loads that finish
        // while paused trigger no reload.
        CacheManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheManager.getInstance().removeListener(this);
    }
}
