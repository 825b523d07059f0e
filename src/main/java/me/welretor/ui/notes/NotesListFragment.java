/*
 * Lists all of the current user's notes as NoteCard rows fed by a loader, and offers a share-all
 * menu action. onActivityCreated sets up the adapter and an empty-text placeholder before it
 * starts loader 0. Each load result goes to the adapter, sets the empty text when there is no
 * first row, and refreshes the options menu. Share-all loads the notes in a background AsyncTask
 * and then shows the bottom sheet of a NoteCard built only for that.
 */
package me.welretor.ui.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.dao.SessionNoteDao;
import me.welretor.db.tables.NotesTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.ClassNames;
import me.welretor.util.HtmlUtils;
import me.welretor.util.Logger;

public class NotesListFragment extends BaseListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<com.e.a.a.c_2<NotesTable>> {

	public static final String TAG = ClassNames.getClassName(NotesListFragment.class);

	private Context context;
	private com.e.a.d.a_2<NotesTable> adapter;
	private TextView emptyView;
	private SessionNoteDao noteDao;

	/**
	 * Set after the first non-null load, so the list-viewed metric is sent once per fragment
	 * instance and not on every reload.
	 */
	private boolean loaded = false;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noteDao = new SessionNoteDao();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		setTitleText(getResources().getString(R.string.all_notes));

		adapter = new NotesListFragment.NoteCardAdapter(context);
		setListAdapter(adapter);

		setListShown(true);

		if(getListView() != null && getListView() instanceof ListView) {
			((ListView) getListView()).setDivider(null);
		}

		// The empty view must exist before the loader starts, because onLoadFinished and
		// onCreateOptionsMenu both read it.
		setupEmptyView();

		androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share_all_menu, menu);
		// Hides share-all while the empty text is showing; onLoadFinished calls
		// invalidateOptionsMenu so this check runs again after each load.
		if (emptyView.getVisibility() == View.VISIBLE) {
			menu.findItem(R.id.share_all_notes).setVisible(false);
		}
	}

	@Override
	public androidx.loader.content.Loader<com.e.a.a.c_2<NotesTable>> onCreateLoader(int arg0, Bundle arg1) {
		com.e.a.c.a_2<NotesTable> loader = noteDao.createLoaderByUser(getActivity(), AppPreferences.getUserId(getContext()));
		loader.a(NotesTable.CONTENT_URI);
		return loader;
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<com.e.a.a.c_2<NotesTable>> loader, com.e.a.a.c_2<NotesTable> data) {
		adapter.a(data);

		// A false moveToFirst means there is no first row, so the no-notes text is shown.
		if(!data.moveToFirst()) {
			emptyView.setText(HtmlUtils.fromHtml(getString(R.string.no_notes)));
			emptyView.setVisibility(View.VISIBLE);
		}

		getActivity().invalidateOptionsMenu();

		trackNotesViewed(data);
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<com.e.a.a.c_2<NotesTable>> loader) {
		adapter.a(null);
	}

	private void setupEmptyView() {
		LinearLayout emptyLayout = new LinearLayout(getActivity());
		int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
		emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(matchParent, matchParent));
		emptyLayout.setGravity(Gravity.CENTER);

		emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyView.setId(R.id.empty_list_textview);
		emptyView.setVisibility(View.GONE);
		emptyLayout.addView(emptyView);

		((ViewGroup)getListView().getParent()).addView(emptyLayout);

		// The centered wrapper is added to the list's parent so it can fill that area, and
		// setEmptyView lets the list swap itself for the text when the adapter is empty.
		getListView().setEmptyView(emptyView);
	}

	/**
	 * Builds each row as a NoteCard and reuses convertView when one is given; cards get the
	 * context passed in at construction, and sharing from a row needs that context to be an
	 * Activity.
	 */
	private static class NoteCardAdapter extends com.e.a.d.a_2<NotesTable> {

		private Context context;
		public NoteCardAdapter(Context appContext) {
			super(new NotesTable());
			this.context = appContext;
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	if (convertView == null) {
	            convertView = new NoteCard(context);
	        }

			NotesTable note = a(position).copy();

			NoteCard card = (NoteCard) convertView;
			card.setup(note);
			// Runs on every bind, including reused cards; it only hides a button and adds the same
			// layout rule again.
			card.applyCardStyle();

	        return convertView;
	    }
	}

	/**
	 * Records a view metric with the session ids of all notes, only on the first load.
	 *
	 * @param data {@link com.e.a.a.c_2} - All notes for the user
	 */
	private void trackNotesViewed(com.e.a.a.c_2<NotesTable> data) {
		// A null result neither records a metric nor uses up the one-time flag.
		if(!loaded && data != null) {
			loaded = true;
			List<String> sids = new ArrayList<>();
			try{
				NotesTable note = new NotesTable();
				// One NotesTable object is reused for every row and only its session id is kept
				// each time; the walk first moves back to the first row.
				data.moveToFirst();
				while(!data.isAfterLast()) {
					note.a(data);

					sids.add(note.getSessionId());
					data.moveToNext();
				}
			} catch(Exception e) {
				Logger.error(Logger.TAG, e.getMessage(), e);
				return;
			}

			MetricBuilder.create()
					.withMetricType("view")
					.withIdentifier("allSessionNotesList")
					.withProperty("ItemIds",sids)
					.send();
		}
	}
	
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share_all_notes) {
			shareTask = new FetchAllNotesTask(getActivity());
			shareTask.execute();
			return true;
		}
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Kept so that onDestroy can cancel a fetch that is still running.
	 */
	private FetchAllNotesTask shareTask = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(shareTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no sheet appears after the fragment is
			// destroyed.
			shareTask.cancel(true);
		}
	}

	/**
	 * Static, holding the application context strongly and the activity only weakly, so a pending
	 * task does not keep the activity alive.
	 */
	private static class FetchAllNotesTask extends AsyncTask<Void,Void,List<NotesTable>> {
		@SuppressLint("StaticFieldLeak")
		Context appContext;

		WeakReference<Activity> activityRef;

		public FetchAllNotesTask(Activity context){
			this.activityRef = new WeakReference<>(context);
			this.appContext = context.getApplicationContext();
		}
		
		@Override
		protected List<NotesTable> doInBackground(Void... params) {
			SessionNoteDao dao = new SessionNoteDao();
			return dao.getAllNotesByUser(appContext, AppPreferences.getUserId(appContext));
		}

		@Override
		protected void onPostExecute(List<NotesTable> notes) {
			// The activity may have been collected while the query ran; in that case the result is
			// logged and dropped.
			if(activityRef.get() == null) {
				Logger.error(TAG, "FetchAllNotesAsyncTask: Activity context is null");
				return;
			}
			
			super.onPostExecute(notes);
			
			// This card is never attached to a window, so it does not register for
			// email-completion events; it only builds and shows the share sheet, which needs the
			// activity as its context.
			NoteCard card = new NoteCard(activityRef.get());
			card.showShareSheet(notes, "allSessionNotesList");
		}
	}

}
