/*
 * Dialog that lists the filters of one list under group headers and lets the user toggle them,
 * clear them or apply them. A loader queries the filters, and onLoadFinished builds the adapter
 * rows and also copies every filter into items. Toggles and Clear store pending Filter objects in
 * itemsById, keyed by id. Apply writes only those pending entries in one provider batch on a
 * background task, notifies the agenda URIs, reports to the target fragment and dismisses the
 * dialog.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.db.provider.FilterTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Filter;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class AgendaFilterDialogFragment extends androidx.fragment.app.DialogFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

 	private static final String TAG = ClassNames.getClassName(AgendaFilterDialogFragment.class);

    private static final String EXTRA_LIST_ID = "ListId";

    /**
     * Request code handed to the target fragment's onActivityResult after a save.
     */
    private static final int SHOULD_REQUERY_RESULT_CODE = 100;
 
    /**
     * Set by Clear; after that, rows with no pending entry render unchecked even if their stored
     * state is applied.
     */
    private boolean filtersChanged = false;
    
    private String listId;

    private ListView filterList;

	/**
	 * Every filter from the latest cursor; Clear walks this list.
	 */
	private List<Filter> items = new ArrayList<>();
    /**
     * Pending changes keyed by filter id, where the last object stored for an id wins; only these
     * entries are written on Apply.
     */
    private Map<String, Filter> itemsById = new HashMap<>();

    public static AgendaFilterDialogFragment newInstance(String listId) {
    	AgendaFilterDialogFragment fragment = new AgendaFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_LIST_ID, listId);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Read before the loader starts below, because onCreateLoader builds its URI from listId.
		listId = getArguments().getString(EXTRA_LIST_ID);

        if (listId == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            dismiss();
        }

		View view = inflater.inflate(R.layout.agenda_filter, null);
		view.findViewById(R.id.agenda_filter_title_divider).setBackgroundColor(UiUtils.getActionBarColor(getActivity()));

		filterList = (ListView) view.findViewById(R.id.agenda_filter_list);
        // restartLoader rather than initLoader, so a recreated dialog queries again instead of
        // reusing an earlier cursor.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1, null, this);

		// The negative button gets no listener here; onStart replaces its click handler, so Clear
		// runs without AlertDialog's automatic dismiss.
		builder.setNegativeButton(R.string.clear, null);
        builder.setPositiveButton(R.string.apply, (dialog, id) -> onApplyClicked(dialog, id));
		builder.setView(view);
		Dialog dialog = builder.create();
		// Back cancels without saving, while touches outside the dialog are ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}
	
	private void onApplyClicked(DialogInterface dialog, int id) {
		// Saves only the pending map; if nothing was touched the batch is empty, yet the target is
		// still notified and the dialog dismissed.
		saveFilters();
	}

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's buttons can be looked up only once it is shown, which is why this wiring
        // happens in onStart and not in onCreateDialog.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                    view -> onClearClicked(dialog, view));
        }
    }

	private void onClearClicked(AlertDialog dialog, View v) {
		clearFilters();
		filtersChanged = true;
		ListView filterList = dialog.findViewById(R.id.agenda_filter_list);
		// Redraws the visible rows so they pick up the cleared pending state and the
		// filtersChanged flag.
		filterList.invalidateViews();
	}

    /**
     * Flattens the cursor into one list that mixes String group headers (view type 0) with Filter
     * rows (view type 1).
     */
    private class FilterListAdapter extends ArrayAdapter<Object> {

    	private Context context;
        private ArrayList<Object> rows;

        public FilterListAdapter(Context context, Cursor cursor) {
            super(context, 0);
            this.context = context;
            this.rows = new ArrayList<>();

            buildRows(cursor);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                return getHeaderView(position, convertView);
            } else {
                return getItemView(position, convertView);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (rows.get(position) instanceof String) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * A header is added whenever the group name changes, compared ignoring case, so
         * "Track","track","Room" yields headers "Track" and "Room". This relies on the loader's
         * sort keeping each group contiguous. Because currentGroup starts as "", filters with an
         * empty group name get no header.
         */
        private void buildRows(Cursor c) {
            if (c.moveToFirst()) {

                String currentGroup = "";
                while (!c.isAfterLast()) {
                    Filter filter = new Filter(c);

                    String group = filter.getGroupName();
                    if (!group.equalsIgnoreCase(currentGroup)) {
                        rows.add(group);
                        currentGroup = group;
                    }
                    rows.add(filter);

                    c.moveToNext();
                }
            }
        }

        private View getHeaderView(int position, View convertView) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.agenda_filter_header, null);
            }

            String header = (String) rows.get(position);
            ((TextView) convertView).setText(header);
            convertView.setClickable(false);

            return convertView;
        }

        private View getItemView(int position, View convertView) {
            final Filter filter = (Filter) rows.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.filter_item, null);
            }

            View colorCode = convertView.findViewById(R.id.filter_item_colorcode);
            TextView name = convertView.findViewById(R.id.filter_item_name);
            final CheckBox switchView = convertView.findViewById(R.id.filter_item_switch);

            // Rows follow the pending state in itemsById when there is one; otherwise, after
            // Clear, they show unchecked. The tap still toggles the checkbox directly.
            Filter pending = itemsById.get(filter.getId());
            // Note that rows and items hold separate Filter objects built from the same cursor;
            // itemsById keeps whichever object for an id was touched last.
            switchView.setChecked(pending != null ? pending.isApplied() : filter.isApplied() && !filtersChanged);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox is toggled first and its new state is then copied into the
                    // Filter before it is recorded as pending.
                    switchView.toggle();

                    if (switchView.isChecked()) {
                        filter.setApplied(true);
                    } else {
                        filter.setApplied(false);
                    }
                    rememberItem(filter);
                }
            });

            if (filter.getColor() != null) {
                // Falls back to transparent when the colour string cannot be parsed.
                colorCode.setBackgroundColor(UiUtils.parseColorOrFallback(filter.getColor(), android.R.color.transparent, context));
                colorCode.setVisibility(View.VISIBLE);
            } else {
                colorCode.setVisibility(View.INVISIBLE);
            }

            String nameString = filter.getName();
            name.setText(nameString);
            
            return convertView;
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        // Sorts SessionTrack groups first, then by group name and then by filter name, both
        // ignoring case; buildRows depends on this grouping.
        return new androidx.loader.content.CursorLoader(getActivity(), FilterTable.getListUri(listId), ListQueries.FilterColumns.filterColumns, null, null, "CASE WHEN filter_group_type = 'SessionTrack' THEN 0 ELSE 1 END, filter_group_name COLLATE NOCASE ASC," + "filter_name COLLATE NOCASE ASC ");
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> arg0, Cursor cursor) {
        FilterListAdapter adapter = new FilterListAdapter(getActivity(), cursor);
        filterList.setAdapter(adapter);
        // loadItems calls moveToFirst again, so the cursor position left behind by buildRows does
        // not matter.
        loadItems(cursor);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> arg0) {
        filterList.setAdapter(null);
    }


    private void loadItems(Cursor c) {
        items.clear();

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Filter filter = new Filter(c);
                items.add(filter);
                c.moveToNext();
            }
        }
    }

    private void clearFilters() {
        for (Filter item : items) {
            item.setApplied(false);
            rememberItem(item);
        }
    }

    private void rememberItem(Filter item) {
        itemsById.put(item.getId(), item);
    }

    private void saveFilters() {
        // The live pending map is passed to the task as its only argument.
        new SaveFiltersTask().execute(itemsById);
    }

    private class SaveFiltersTask extends AsyncTask<Map<String,Filter>, Integer, Void> {

        @Override
        protected Void doInBackground(Map<String,Filter>... filters) {
            return applyFilters(filters);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveDone(result);
        }

        /**
         * Builds one update per pending filter, selected by its filter URI plus filter_id, that
         * sets the applied column to 1 or 0. All updates go in a single applyBatch against the
         * provider authority. Afterwards it notifies the agenda URI (start and end both now) and
         * the agenda filter URI so observers reload. A failure is logged, and the dialog still
         * reports back and dismisses.
         */
        protected Void applyFilters(Map<String,Filter>... itemsById) {

            ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            Map<String, Filter> filterItems = itemsById[0];

            if (filterItems != null) {

                for (Filter filter : filterItems.values()) {

                    ContentProviderOperation op = ContentProviderOperation.newUpdate(FilterTable.getFilterUri(filter.getId()))
                            .withSelection("filter_id = ?", new String[] { filter.getId() })
                            .withValue("filer_is_applied", filter.isApplied() ? 1 : 0)
                            .build();

                    ops.add(op);
                }

                try {
                    resolver.applyBatch(
                            WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority),
                            ops);
                    resolver.notifyChange(ItemsTable.getAgendaUri(listId, new Date(), new Date()), null);
                    resolver.notifyChange(ItemsTable.getAgendaFilterUri(listId), null);
                } catch (RemoteException | Resources.NotFoundException | OperationApplicationException e) {
                    Logger.error(TAG, e.getLocalizedMessage(), e);
                }

            }
            return null;
        }

        protected void onSaveDone(Void result) {
            super.onPostExecute(result);
            // Requires the caller to have set a target fragment; it receives RESULT_OK with an
            // empty Intent.
            getTargetFragment().onActivityResult(SHOULD_REQUERY_RESULT_CODE, Activity.RESULT_OK, new Intent());
            dismiss();
        }


    }
}
