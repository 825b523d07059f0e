/*
 * Shows an agenda card for a fixed list of item ids. A factory stores the ids in the arguments,
 * and onCreate reads them back. onActivityCreated starts a cursor loader only when at least one id
 * is present. The loader queries the items provider for those ids, and when a non-empty cursor
 * arrives its rows are handed to the card view on the main thread.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.ItemsTable;
import me.welretor.ui.itemlists.ListQueries;

public class AgendaCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    private Context context;
    private AgendaCardView agendaCardView;
    private List<String> itemIds;
    /**
     * Bound to the main looper, so the cursor always reaches the view on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public static AgendaCardFragment newInstance(ArrayList<String> itemIds) {
        AgendaCardFragment agendaCard = new AgendaCardFragment();

        Bundle data = new Bundle();
        // The key "ARGS" must match the one onCreate reads back.
        data.putStringArrayList("ARGS", itemIds);
        agendaCard.setArguments(data);

        return agendaCard;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Null when the arguments hold no list under "ARGS"; onActivityCreated then skips loading.
        itemIds = args.getStringArrayList("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        agendaCardView = new AgendaCardView(context);
        // container must be non-null here, because the card copies the container's own layout
        // params.
        agendaCardView.setLayoutParams(container.getLayoutParams());

        return agendaCardView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (itemIds != null && !itemIds.isEmpty()) {
            // restartLoader drops any existing loader with id 110 and queries again, so the card
            // reloads each time the activity is created.
            LoaderManager.getInstance(this).restartLoader(110, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ItemsTable.getAgendaIdsUri(itemIds);
        return new CursorLoader(getActivity(), uri, ListQueries.ItemColumns.itemColumns, null,null,null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // moveToFirst both checks that the cursor has rows and leaves it on the first row before
        // it is passed on.
        if (isAdded() && data != null && data.moveToFirst()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    agendaCardView.setSessionsFromCursor(data, null);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
