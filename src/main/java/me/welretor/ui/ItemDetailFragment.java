/*
 * Looks up an item's stored list type through a cursor loader, then places a child screen chosen
 * by that type into the root container. The static factories store the arguments, and onCreate
 * reads them back; onAttach keeps the context that onCreateLoader needs. On the first resume no
 * type is known, so the loader runs, and onLoadFinished caches the type and shows the child if the
 * fragment is resumed. Later resumes reuse the cached type and skip the query. The chosen child is
 * kept in currentFragment so that showItemFragment can place the same instance again.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ListType;
import me.welretor.ui.agenda.details.AgendaDetailsFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.speakers.details.SpeakerListFragment;
import me.welretor.util.Logger;

public class ItemDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These belong to this instance only; onDetach clears them.
     */
    private String itemId;
    private String activityId;
    private ListType itemType = null;
    /**
     * Child last placed in the root container; getCurrentFragment exposes it to callers.
     */
    private Fragment currentFragment = null;
    private Context context;
    private boolean showInfoTab = false;
    /**
     * None of the factories here store a "TITLE" key, so this is read with an empty-string
     * default.
     */
    private String title;


    /**
     * Same as newInstanceWithFlag with the info-segment flag set to false.
     */
    public static ItemDetailFragment newInstance(String itemId, String activityId) {
        return newInstanceWithFlag(itemId, activityId, false);
    }

    /**
     * getArguments is non-null here because newInstanceWithFlag always sets a bundle. The added
     * flag is only read for AGENDA items in showItemFragment.
     */
    public static ItemDetailFragment newInstanceSelectingChannel(String itemId, String activityId) {
        ItemDetailFragment fragment = newInstanceWithFlag(itemId, activityId, false);
        fragment.getArguments().putBoolean("key_select_channel_tab", true);
        return fragment;
    }

    /**
     * The keys written here must match the ones onCreate reads: "ARGS" holds the item id and
     * "ARGS2" holds the info-segment flag.
     */
    public static ItemDetailFragment newInstanceWithFlag(String itemId, String activityId, boolean showInfoActivitySegment) {
        ItemDetailFragment fragment = new ItemDetailFragment();

        Bundle args = new Bundle();
        args.putString("ARGS", itemId);
        args.putBoolean("ARGS2", showInfoActivitySegment);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);
        return fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onCreateLoader builds its CursorLoader with this context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built through one of the factories; with no arguments bundle
        // these reads throw a NullPointerException.
        itemId = getArguments().getString("ARGS");
        activityId = getArguments().getString("activity_id");
        showInfoTab = getArguments().getBoolean("ARGS2", false);
        title = getArguments().getString("TITLE", "");


    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemType == null) {
            // restartLoader discards any earlier loader with this id and queries again, so an item
            // whose type was not found on the last pass is looked up afresh.
            LoaderManager.getInstance(this).restartLoader(130, null, this);
        } else {
            showItemFragment(itemType);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemId = null;
        activityId = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = DatabaseContracts.ItemsTable.getListTypeUri(itemId);
        // Projects only the "type" column of the item's list-type URI.
        return new CursorLoader(context, uri, new String[]{"type"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves itemType null, so the next onResume queries again.
        if (data != null && data.moveToFirst()) {
            // Results that arrive while the host is finishing or after detach are ignored, and no
            // child is shown.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                // Starts from REGULAR's ordinal so that a failed column read still yields the
                // tabbed item view.
                int type = ListType.REGULAR.ordinal();
                try {
                    type = data.getInt(data.getColumnIndex("type"));
                } catch (Exception e) {
                    Logger.error(Logger.TAG, e.getMessage(), e);
                }
                Message msg = new Message();
                msg.what = 130;
                msg.arg1 = type;

                // The stored integer is used as a ListType ordinal; for example, 0 maps to the
                // first constant. A value outside the enum's range throws
                // ArrayIndexOutOfBoundsException.
                itemType = ListType.values()[type];
                // If the fragment is not yet resumed, only the cached type is kept, and onResume
                // shows it later.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showItemFragment(itemType);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    private void showItemFragment(ListType itemType) {
        switch (itemType) {
            case REGULAR:
            case FILE:
                // Both callers pass the cached itemType field itself, so the middle test is true
                // whenever a child exists. A new child is therefore only built when
                // currentFragment is null, in every case of this switch.
                if (currentFragment == null || !(this.itemType == itemType || currentFragment instanceof ItemTabsFragment)) {
                    currentFragment = ItemTabsFragment.newInstance(itemId, activityId, itemType, showInfoTab, title);
                }
                break;
            case SPEAKERS:
                if (currentFragment == null || !(this.itemType == itemType || currentFragment instanceof SpeakerListFragment)) {
                    currentFragment = SpeakerListFragment.newInstance(itemId, activityId);
                }
                break;
            case EXHIBITORS:
                if (currentFragment == null || !(this.itemType == itemType || currentFragment instanceof ExhibitorDetailsFragment)) {
                    // Only the exhibitor case replaces the activity's whole content view, with a
                    // layout that has no toolbar, before the child is placed.
                    getActivity().setContentView(R.layout.base_container_no_toolbar);
                    currentFragment = ExhibitorDetailsFragment.newInstance(itemId);
                }
                break;
            case AGENDA:
                if (currentFragment == null || !(this.itemType == itemType || currentFragment instanceof AgendaDetailsFragment)) {
                    boolean showChannelTab = false;
                    Bundle args = getArguments();
                    if (args != null) {
                        // This flag is only present when the fragment came from
                        // newInstanceSelectingChannel.
                        showChannelTab = args.getBoolean("key_select_channel_tab", false);
                    }
                    currentFragment = AgendaDetailsFragment.newInstance(itemId, activityId, showChannelTab);
                }
                break;
        }

        // A type with no case in the switch leaves currentFragment unchanged, which is null on a
        // first load, so nothing is committed.
        if (currentFragment != null) {
            // Uses getFragmentManager rather than the child manager, so replace swaps out whatever
            // sits in the host's root_container. The same fades apply to enter, exit and
            // back-stack pop.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.root_container, currentFragment)
                    .commit();
        }
    }
}
