/*
 * Extends the activity feed fragment for one item and also loads that item's showup rows through a
 * cursor loader. Each row becomes a SessionAttendee, and the list goes to a registered
 * NotesListener. newInstance stores the item URI and a feed name in the arguments. The item id is
 * recovered as the URI's last path segment, and the feed name is applied through setItemName. The
 * loader restarts whenever the feed reports an update and an item id is present, and the
 * empty-feed card forwards taps on its write-a-post button to the feed's event callback.
 */
package me.welretor.ui.agenda.details;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.ShowupTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SessionAttendee;
import me.welretor.ui.activityfeed.ActivityFeedFragment;
import me.welretor.ui.activityfeed.holders.FeedCardEvent;
import me.welretor.ui.activityfeed.holders.UserAction;
import me.welretor.ui.itemlists.ListQueries;

public class SessionNoteListFragment extends ActivityFeedFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private NotesListener listener;

    /**
     * Receives the attendee list built by each finished load; SessionDetailFragment implements it.
     */
    public interface NotesListener {
        void onNotesLoaded(List<SessionAttendee> notes);
    }

    public static SessionNoteListFragment newInstance(String itemId, String feedName) {
        SessionNoteListFragment fragment = new SessionNoteListFragment();
        // The item URI is stored as a string; observeFeedStatus parses its last path segment back
        // out.
        Uri uri = ItemsTable.getUri(itemId);

        Bundle bundle = new Bundle();
        bundle.putString("ARGS", uri.toString());
        bundle.putString("itemName", feedName);

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries showup rows for the item id from observeFeedStatus, using the showup column
        // projection. The id parameter is ignored, so 602 and any other id build the same query.
        return new androidx.loader.content.CursorLoader(getActivity(),
                ShowupTable.getItemUri(observeFeedStatus()), ListQueries.ShowupColumns.showupColumns,
                null, null, null);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Without a listener the cursor is not read. moveToNext starts from the cursor's current
        // position, so for a fresh cursor every row becomes one SessionAttendee.
        if (listener != null) {
            List<SessionAttendee> sessionAttendees = new ArrayList<>();
            while (data.moveToNext()) {
                sessionAttendees.add(new SessionAttendee(data));
            }
            listener.onNotesLoaded(sessionAttendees);
        }
    }

    @Override public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is applied here and again after the view is created; it is empty when the
        // argument is missing or blank.
        setItemName(getLoaderUri2());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setItemName(getLoaderUri2());
        return view;
    }

    protected void setNotesListener(NotesListener listener) {
        this.listener = listener;
    }

    protected String getLoaderUri2() {
        // Returns the itemName argument, or an empty string when the arguments are absent or the
        // name is blank.
        return getArguments() != null && org.apache.commons.lang3.StringUtils.isNotBlank(getArguments().getString("itemName")) ?
                getArguments().getString("itemName") : "";
    }

    private String observeFeedStatus() {
        // Returns null when the arguments are absent or ARGS is blank.
        return getArguments() != null && org.apache.commons.lang3.StringUtils.isNotBlank(getArguments().getString("ARGS")) ?
                Uri.parse(getArguments().getString("ARGS")).getLastPathSegment() : null;
    }

    @Override
    public void onFeedUpdated() {
        // With no item id there is nothing to query, so the reload is skipped.
        if (!TextUtils.isEmpty(observeFeedStatus())) {
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(602, null, this);
        }
    }

    @Override
    public int getEmptyCardLayoutId() {
        return R.layout.current_user_no_posts_yet;
    }

    @Override
    public void bindEmptyFeedCard(View view, Function2<? super View, ? super FeedCardEvent, Unit> onEvent) {
        // The write-a-post button sends an EmptyCardEvent with the Empty action to the feed's
        // callback, passing the card view and the clicked view.
        view.findViewById(R.id.writeAPost)
                .setOnClickListener((v) -> {
                    invokePostAction(onEvent, view, v);
                });
    }

    private static void invokePostAction(Function2 onEvent, View view, View it) {
        // The callback's result is cast to Unit and then not used.
        Unit invoke = (Unit) onEvent.invoke(view, new FeedCardEvent.EmptyCardEvent(UserAction.Empty.INSTANCE));
    }
}
