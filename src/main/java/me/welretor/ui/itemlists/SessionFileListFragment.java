/*
 * Lists the files attached to one item, whose id comes from the "ARGS" argument; an optional
 * "sessionId" argument is added to metrics. onAttach stores the context and runs dependency
 * injection, which is expected to fill downloadManager. Loader 1201 queries the item's files in
 * display order, and the first load sends one view metric listing every file id. Tapping a row
 * logs an attachment metric and opens the file through IntentLauncher, passing the row's path,
 * size and native-view flag.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.ItemFileTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.IntentLauncher;
import me.welretor.util.auth.AuthProvider;

public class SessionFileListFragment extends AbstractCursorListFragment {

	private ListView listView3;
	private Context context;

    /**
     * Package-private so FileListFragmentInjector2 can set it. It is not set by this class until
     * injection runs in onAttach.
     */
    AuthProvider downloadManager;

	private String itemId;
    private String sessionId;
	/**
	 * Makes sure the file-list view metric is sent at most once per fragment instance.
	 */
	private boolean viewLogged = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Runs after the context is stored, during attach and before any file can be opened.
		WelreTorApplication.getInstance().getConfiguration().inject(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView3 = (ListView)getListView();
		// A cache color hint of 0 is transparent, so the list background shows through while
		// scrolling.
		listView3.setCacheColorHint(0);

	}

	/** {@inheritDoc} */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAutoRequery() {
		return false;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// Runs after the superclass has handled the cursor, so the metric is built from the same
		// delivered cursor.
		logFileListView(cursor);
	}

	@Override
	protected int getAdapterFlags() {
		return 0;
	}

	@Override
	protected void handleItemClick(AbsListView list, View view, int position, long id) {
		Cursor c = (Cursor)getCursorAdapter().getItem(position);
		// Column 3 holds the path, 1 the label, 6 the size and 7 the native flag. Only the value 1
		// counts as true; any other value opens the file as non-native.
		String pathToAttachment = c.getString(3);
		String attachmentLabel = c.getString(1);
        long size = c.getLong(6);
		boolean showInNative = c.getInt(7) == 1;
		openFile(pathToAttachment, attachmentLabel, position, showInNative, size);
	}

	/** {@inheritDoc} */
	@Override
	protected int getLoaderId() {
		return 1201;
	}

	/** {@inheritDoc} */
	@Override
	protected CursorLoader createLoader(int id, Bundle bundle) {
		// Uses the itemId set in initFromArguments; it is null if the arguments were missing.
		return new CursorLoader(context, ItemFileTable.getItemFileUri(itemId), ListQueries.ItemFileColumns.itemFileColumns, null, null, "item_file_display_order ASC ");
	}

	/** {@inheritDoc} */
	@Override
	protected void bindView(View view, Context viewContext, Cursor cursor) {
		TextView tv;

		String file_name = cursor.getString(2);

		tv = (TextView)view.findViewById(R.id.file_name_textView);
		tv.setText(file_name);
		// The color is taken from the attach context, not from viewContext.
		tv.setTextColor(UiUtils.getActionBarColor(context));
	}

	/** {@inheritDoc} */
	@Override
	protected View newView(Context viewContext, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(viewContext).inflate(R.layout.session_file_list_item, parent, false);
	}

	/** {@inheritDoc} */
	@Override
	protected void initFromArguments() {
		// Without arguments the screen shows a toast and finishes, then returns early, leaving
		// itemId and sessionId null.
		if(getArguments() == null) {
			Toast.makeText(context, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		itemId = getArguments().getString("ARGS");
        sessionId = getArguments().getString("sessionId");
	}

	private void logAttachmentClick(String fileId, int position) {
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("attachmentButton")
				.withProperty("FileId", (Object) fileId)
				.withProperty("ItemId", (Object) itemId)
                .withProperty("AssociatedViewItemId", (Object) sessionId)
				.withProperty("View", (Object) "list")
				.withProperty("Index", Integer.valueOf(position))
				.withProperty("Type", (Object) "file")
				.send();
	}

	@Override
	protected boolean isTitleVisible() {
		return false;
	}

	private void logFileListView(Cursor cursor) {
		// A null cursor leaves viewLogged false, so a later load can still send the metric.
		if (!viewLogged && cursor != null) {
			viewLogged = true;
			MetricBuilder builder = MetricBuilder.create()
					.withMetricType("view")
					.withIdentifier("list");
            if (!StringUtils.isEmpty(sessionId)) {
                builder.withProperty("AssociatedViewItemId", (Object) sessionId);
            }
			List<String> fileIds = new ArrayList<>();
			// A freshly loaded cursor starts before the first row, so every row's column 1 is
			// collected; for example, three rows give three file ids.
			while (cursor.moveToNext()) {
				fileIds.add(cursor.getString(1));
			}
			// With no files nothing is sent, yet viewLogged stays true, so later loads send no
			// view metric either.
			if (fileIds.size() > 0) {
				builder.withProperty("Files", fileIds);
				builder.send();
			}
		}
	}

	protected void openFile(String pathToAttachment, String attachmentLabel, int position, boolean showInNative, long size) {
		// The row label from column 1 is logged as FileId, the same column used for the ids in the
		// view metric.
		logAttachmentClick(attachmentLabel, position);
		// downloadManager is used here as filled in by injection during onAttach.
		IntentLauncher.openAttachment(getActivity(), downloadManager, pathToAttachment, size, showInNative);
	}

	/** {@inheritDoc} */
	@Override
	public String getScreenName() {
		return "file";
	}

	/** {@inheritDoc} */
	@Override
	protected void refreshData() {
		// no-op
	}

	/** {@inheritDoc} */
	@Override
	protected void startSearch2() {
		// no-op
	}

	/** {@inheritDoc} */
	@Override
	protected void sendViewAnalytics() {
		// no-op; the view metric is sent once the file list has loaded
	}
}
