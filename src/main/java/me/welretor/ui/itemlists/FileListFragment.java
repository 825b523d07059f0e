/*
 * Shows the files of one list, loaded through a CursorLoader from the list URI named by the "ARGS"
 * intent extra and sorted by file name ignoring case. Each row has two touch targets. Tapping the
 * row body sends an analytics action and opens the attachment through IntentLauncher with the
 * injected downloader. The checkbox adds or removes the row's cursor position in a selection set
 * shared by bindView and the action-mode callbacks. The first checkbox tap starts a support action
 * mode with this fragment as callback, and later taps invalidate it so the title and menu are
 * rebuilt from the set. The mode's email item opens a mailto chooser listing the selected rows'
 * URLs, and ending the mode clears the set and rebinds the list.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.HashSet;
import java.util.Set;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.FileTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.ClassNames;
import me.welretor.util.IntentLauncher;
import me.welretor.util.Logger;
import me.welretor.util.auth.AuthProvider;

public class FileListFragment extends AbstractCursorListFragment implements ActionMode.Callback {
	private static final String logTag = ClassNames.getClassName(FileListFragment.class);

	/**
	 * Assigned by FileListFragmentInjector.injectDownloader and passed to
	 * IntentLauncher.openAttachment each time a row is opened.
	 */
	AuthProvider downloader;

	private Context context;
	private String listId;
	/**
	 * Holds cursor positions of checked rows, not row ids, so they refer to the cursor the adapter
	 * currently holds. bindView reads it to restore checkbox state, and emailSelectedLinks moves
	 * the cursor to each entry.
	 */
	private Set<Integer> selectedPositions = new HashSet<Integer>();
	/**
	 * Non-null only between onCreateActionMode and onDestroyActionMode. Checkbox clicks use it to
	 * choose between starting the mode and invalidating it.
	 */
	private ActionMode actionMode;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Kept for the loader, toasts and opening attachments, which all run after attachment.
		this.context = activity;
		// Injection happens on attach, so downloader is set before the list view exists and before
		// any row can be tapped.
		WelreTorApplication.getInstance().getConfiguration().inject(this);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = (ListView) getListView();
		// A cache colour hint of 0 makes the list's scrolling cache transparent over whatever
		// background is behind it.
		lv.setCacheColorHint(0);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#onLoadFinished(androidx.loader.content.Loader, android.database.Cursor)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#createLoader(int, android.os.Bundle)
	 */
	@Override
	protected CursorLoader createLoader(final int aId, final Bundle bundle) {
		// With null selection and arguments, every row under the list URI is returned. COLLATE
		// NOCASE places "apple" before "Banana", where a plain comparison would put uppercase
		// first.
		return new CursorLoader(context, FileTable.getListUri(listId), ListQueries.FileColumns.fileColumns, null, null, "file_name COLLATE NOCASE");

	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	protected void bindView(final View aView, final Context aContext, final Cursor cursor) {

		// Column indexes follow ListQueries.FileColumns.fileColumns: 2 is the displayed name, 3
		// the URL used for opening and emailing, 1 the link id sent with analytics.
		final String name = cursor.getString(2);
		FrameLayout touchInterceptor = aView.findViewById(R.id.touch_interceptor);
		TextView nameTV = aView.findViewById(R.id.file_name_textView);


		final String url = cursor.getString(3);
		final String linkId = cursor.getString(1);
		// The position is captured at bind time. Each bind installs new listeners that close over
		// the current row, so recycled views never act for their previous row.
		final int position = cursor.getPosition();
		nameTV.setText(name);

		final CheckBox checkBox = aView.findViewById(R.id.file_multi_mode_checkBox);
		// The checked state is set in both branches because row views are recycled and would
		// otherwise keep another row's check mark.
		if (selectedPositions.contains(position)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the checkbox has already toggled itself, so isChecked
				// is the new state the set must match.
				if (checkBox.isChecked()) {
					selectedPositions.add(position);
				} else {
					selectedPositions.remove(position);
				}
				// Starting the mode calls onCreateActionMode, which stores actionMode, and then
				// onPrepareActionMode, which titles the mode from the set's size.
				if (actionMode == null) {
					((MainTabActivity) getActivity()).startSupportActionMode(FileListFragment.this);
				} else {
					// invalidate re-runs onPrepareActionMode, which ends the mode if this click
					// emptied the set.
					actionMode.invalidate();
				}
			}
		});

		touchInterceptor.setOnClickListener(new View.OnClickListener() {
			// fileId and cached are read when the listener is built, while the cursor still sits
			// on this row. Reading them inside onClick would see wherever the cursor had moved
			// since.
			long fileId = cursor.getLong(6);
			// Only the value 1 in column 7 counts as cached; 0 or any other value is treated as
			// not cached.
			boolean cached = cursor.getInt(7) == 1;

			@Override
			public void onClick(View aView) {
				// Opening a file leaves selection mode first; finishing runs onDestroyActionMode,
				// which empties the selection.
				if (actionMode != null) {
					actionMode.finish();
				}
				openFile(url, linkId, fileId, cached);
			}
		});

	}


	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	protected View newView(final Context aContext, final Cursor aCursor, final ViewGroup aParent) {
		return LayoutInflater.from(aContext).inflate(R.layout.file_list_item, aParent, false);
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#initFromArguments()
	 */
	@Override
	protected void initFromArguments() {
		String arg = getIntent().getStringExtra("ARGS");
		// Without a list id, a toast reports the bad configuration and the hosting activity is
		// asked to finish.
		if (arg == null) {
			Toast.makeText(context, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		listId = arg;
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#refreshData()
	 */
	@Override
	protected void refreshData() {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends selection mode, so the stored positions are cleared through
		// onDestroyActionMode.
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	@Override
	protected void handleItemClick(final AbsListView aL, final View aV, final int aPosition, final long aId) {
		// Multi-select list.
	}
	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#sendViewAnalytics()
	 */
	@Override
	protected void sendViewAnalytics() {
		MetricBuilder.create().withMetricType("view").withIdentifier(getScreenName()).withProperty("ListId", (Object) listId).send();
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#getAdapterFlags()
	 */
	@Override
	protected int getAdapterFlags() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#isTitleVisible()
	 */
	@Override
	protected boolean isTitleVisible() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#startSearch2()
	 */
	@Override
	protected void startSearch2() {
		// no ui
	}
	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#getLoaderId()
	 */
	@Override
	protected int getLoaderId() {
		return 1302;
	}

	@Override
	public void onCreateOptionsMenu(Menu aM, MenuInflater aInflater) {
		// no ui
	}


	@Override
	public String getScreenName() {
		return "list";
	}
	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#isAutoRequery()
	 */
	@Override
	public boolean isAutoRequery() {
		return false;
	}

	// The action mode was created: keep a reference to it.
	@Override
	public boolean onCreateActionMode(ActionMode aMode, Menu aMenu) {
		actionMode = aMode;
		return true;
	}

	// Refreshes the title and menu for the current selection, or ends the action mode when nothing is selected.
	@Override
	public boolean onPrepareActionMode(ActionMode aMode, Menu aMenu) {
		// The menu is cleared first so repeated prepares after each checkbox tap do not stack
		// copies of the email item.
		aMenu.clear();
		// The plural "links" resource receives the size both as quantity and as format argument.
		// For example, three selected rows pick the plural form for 3 and show 3.
		aMode.setTitle(getResources().getQuantityString(R.plurals.links, selectedPositions.size(), selectedPositions.size()));
		if (selectedPositions.size() != 0) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.file_email_menu, aMenu);
			return false;
		} else {
			// Unchecking the last box lands here; finishing triggers onDestroyActionMode, which
			// resets actionMode and the selection.
			aMode.finish();
			return true;
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.menu_file_email) {
			emailSelectedLinks();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionMode = null;
		// Clearing here covers every way the mode ends: the done button, onPause, a row tap or an
		// emptied selection.
		clearSelection();
	}

	private void trackAttachmentClick(final String aLinkId) {
		MetricBuilder.create().withMetricType("action").withIdentifier("attachmentButton").withProperty("LinkId", (Object) aLinkId).withProperty("Type", (Object) "file").send();
	}

	/**
	 * track the action and open the attachment.
	 * @param aUrl
	 * @param aLinkId
	 * @param aFileId
	 * @param aCachedByCloudflare
	 */
	protected void openFile(final String aUrl, final String aLinkId, final long aFileId, final boolean aCachedByCloudflare) {
		trackAttachmentClick(aLinkId);

		IntentLauncher.openAttachment(context, downloader, aUrl, aFileId, aCachedByCloudflare);
	}

	/**
	 * clear out selection and position tracking for the multi-select buttons
	 */
	private void clearSelection() {
		selectedPositions.clear();
		// notifyDataSetChanged makes bindView run again for visible rows, so every checkbox shows
		// unchecked.
		getCursorAdapter().notifyDataSetChanged();
	}

	/**
	 * build an e-mail with the selected links in it and open the OS's share dialog to let the user send it using their own mail apps.
	 *
	 * The cursor positions are sorted by name as defined by the query. The e-mail body does not conform to the same sort positions.
	 */
	private void emailSelectedLinks() {
		try {
			//build the email body text.
			StringBuilder linkString = new StringBuilder();
			String emailText = "";
			// If the adapter or its cursor is missing, the chooser still opens, but with an empty
			// body.
			if (getCursorAdapter() != null) {
				Cursor listCursor = getCursorAdapter().getCursor();
				if (listCursor != null) {
					int counter=1;
					// The counter advances only for positions the cursor can reach. For example,
					// positions {0, 4} on a three-row cursor produce just "1. " followed by row
					// 0's URL.
					for (int selectedPosition : selectedPositions) {
						if (listCursor.moveToPosition(selectedPosition)) {
							linkString.append(counter++).append(". ").append(listCursor.getString(3)).append("\n\n");
						}
					}
				}
				emailText = linkString.toString();
			}

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			// ACTION_SENDTO with an empty mailto address limits the chooser to email apps and
			// leaves the recipient for the user to enter.
			emailIntent.setData(Uri.fromParts("mailto", "", null));

			// The subject is the link_email_subject format with the current session's name
			// substituted.
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.link_email_subject), SessionHolder.getInstance(context).getSession().getName()));
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

			startActivity(Intent.createChooser(emailIntent, "Send Email") );
		} catch (Exception e) {
			Logger.logError(logTag, e.getMessage(), e);
			Toast.makeText(context,R.string.generic_error_message, Toast.LENGTH_SHORT).show();
		}
	}
}
