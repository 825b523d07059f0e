/*
 * Supplies a tabbed pager with two tabs for one item: an info tab shown by ItemDetailsFragment and
 * an activity feed. The factory stores the item's content URI as a string, together with the
 * activity id, title, info-segment flag and list type. getTabs later copies these values into a
 * separate argument bundle for each tab.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ListType;
import me.welretor.ui.activityfeed.ActivityFeedFragment;

public class ItemTabsFragment extends TabbedPagerFragment {

    public static ItemTabsFragment newInstance(String itemId, String activityId, ListType itemType, boolean showInfoActivitySegment, String title){
        Bundle b = new Bundle();
        ItemTabsFragment itdf = new ItemTabsFragment();
        // The item id is turned into its content URI here, so "ARGS" holds a URI string rather
        // than the raw id.
        b.putString("ARGS",  DatabaseContracts.ItemsTable.getUri(itemId).toString());
        b.putString("activity_id", activityId);
        b.putString("TITLE",title);
        b.putBoolean("ARGS2", showInfoActivitySegment);
        b.putSerializable("ITEM_TYPE", itemType);
        itdf.setArguments(b);
        return itdf;
    }

    @Override
    public String getScreenName() {
        return "item";
    }


    @Override
    protected void onTabsLoaded() {
    }

    @Override
    public List<Pair<Class<?>, Bundle>> getTabs() {
        List<Pair<Class<?>, Bundle>> fragData = new ArrayList<>();

        Bundle activityArgs = new Bundle();
        activityArgs.putString("ARGS", getArguments().getString("ARGS"));
        activityArgs.putString("activity_id", getArguments().getString("activity_id"));
        activityArgs.putSerializable("ITEM_TYPE", getArguments().getSerializable("ITEM_TYPE"));

        // Bundle's copy constructor gives the info tab its own mappings, so the extras added next
        // do not reach the activity tab's bundle.
        Bundle threadArgs = new Bundle(activityArgs);
        threadArgs.putString("tabTitle", getString(R.string.info));
        threadArgs.putBoolean("ARGS2", getArguments().getBoolean("ARGS2", false));
        threadArgs.putString("TITLE", getArguments().getString("TITLE",""));
        fragData.add(new Pair<Class<?>, Bundle>(ItemDetailsFragment.class, threadArgs));


        // Set only after the copy, so the info tab keeps its own tab title.
        activityArgs.putString("tabTitle", getString(R.string.activity));
        fragData.add(new Pair<Class<?>, Bundle>(ActivityFeedFragment.class, activityArgs));

        return fragData;
    }

}
