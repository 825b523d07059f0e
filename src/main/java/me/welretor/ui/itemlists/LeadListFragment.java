/*
 * Lists leads from the unsynced-leads URI, newest scan first, and shows the app's sync progress
 * above them. The base class's list view is nested inside a layout that also holds a lead count
 * and a sync status line; the count is updated whenever a non-empty cursor loads. Sync status
 * comes from SyncResult events on the default EventBus. The fragment registers when its view is
 * created and reads the sticky event once to show the last known state. It handles later events on
 * the main thread and unregisters in onDestroy. Tapping a row opens lead details using whichever
 * of two token columns is filled in.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ApiFacade;
import me.welretor.events.SyncResult;
import me.welretor.events.SyncState;
import me.welretor.db.provider.LeadTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.LeadDetailsFragmentActivity;
import me.welretor.util.Logger;
import me.welretor.util.NameUtils;
import me.welretor.util.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeadListFragment extends AbstractCursorListFragment {
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SyncResult result) {
		SyncState state = result.getSyncState();
		if (syncProgressBar != null && statusText != null && state != null) {
			updateSyncStatus(state);
		}
	}

	private Context context;
	private TextView countText;
	private TextView statusText;
	private ProgressBar syncProgressBar;
	private LinearLayout countInfo;
	private View footerView;

	public void showLeadCount(int leadCount) {
		// total_scanned_leads is formatted with the count. onLoadFinished passes the cursor's row
		// count.
		countText.setText(getString(R.string.total_scanned_leads, leadCount));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lead_activity_layout, container, false);
		// The base class builds the list view, which is then placed inside top_container to fill
		// it, so the base list machinery keeps working inside this layout.
		View listedView = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup topContainer = view.findViewById(R.id.top_container);
		topContainer.addView(listedView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The isRegistered check is needed because registration is removed only in onDestroy. If
		// the view is recreated, onViewCreated runs again on an instance that is still registered,
		// and EventBus rejects a second registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		countText = (TextView) view.findViewById(R.id.lead_count_textview);
		statusText = (TextView) view.findViewById(R.id.lead_status_overview_textview);
		syncProgressBar = (ProgressBar) view.findViewById(R.id.lead_syncing_progress_bar);
		countInfo = (LinearLayout) view.findViewById(R.id.lead_count_info_linearLayout);

		// The footer is inflated without a parent and set invisible. It occupies space at the end
		// of the list but draws nothing.
		footerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lead_footer_framelayout, null, false);
		footerView.setVisibility(View.INVISIBLE);
		ListView listView = (ListView)getListView();
		listView.addFooterView(footerView);

		//Try to display status of who knows how long ago synced
		try {
			// The sticky event carries the last state posted before this view existed; it is null
			// if none has been posted yet.
			SyncResult result = EventBus.getDefault().getStickyEvent(SyncResult.class);
			if (result != null) {
				updateSyncStatus(result.getSyncState());
			}
		} catch (Exception e) {
			// Any failure while showing the stored state is logged and the status line is left as
			// laid out.
			Logger.logError("Offline", e.getMessage(), e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.leads);
	}

	@Override
	public void onDestroy() {
		// Mirrors the registration in onViewCreated so the bus stops delivering to this fragment
		// once it is destroyed.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#onLoadFinished(androidx.loader.content.Loader, android.database.Cursor)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// The count is updated only when the cursor has at least one row. An empty result leaves
		// the previously shown count in place.
		if (cursor.moveToFirst()) {
			showLeadCount(cursor.getCount());
		}
	}

	@Override
	protected void handleItemClick(AbsListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) getCursorAdapter().getItem(position);
		// The column 4 token is preferred and opened with flag 0. If it is blank, the column 14
		// token is used with flag 1. If both are blank, a toast is shown and nothing opens.
		String leadToken = cursor.getString(4);
		int openFlag = 0;
		if(!org.apache.commons.lang3.StringUtils.isNotBlank(leadToken)) {
			leadToken = cursor.getString(14);
			if(org.apache.commons.lang3.StringUtils.isNotBlank(leadToken)) {
				openFlag = 1;
			} else {
				Toast.makeText(context, context.getString(R.string.lead_is_invalid), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		startActivity(LeadDetailsFragmentActivity.newIntent(context, leadToken, openFlag));
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#getLoaderId()
	 */
	@Override
	protected int getLoaderId() {
		return 1000;
	}

	@Override
	protected CursorLoader createLoader(int aId, Bundle bundle) {
		switch(aId) {
		case 1000:
			// Returns every row under the unsynced-leads URI, ordered by scan time with the newest
			// first.
			return new CursorLoader(getActivity(), LeadTable.getAllUnsyncedUri(), ListQueries.LeadColumns.leadColumns, null, null, "lead_scanned_at DESC ");
		default:
			return null;

		}
	}

	@Override
	protected void bindView(View view, Context context, Cursor cursor) {
		// Column 6 above 0 means synced, and column 13 above 0 means in process. The in-process
		// state wins: it shows the spinner and hides both icons regardless of column 6.
		int state = cursor.getInt(6);
		int inProcessState = cursor.getInt(13);

		TextView firstName = view.findViewById(R.id.lead_list_item_description);
		TextView lastName = view.findViewById(R.id.lead_list_item_text);
		ImageView cheverone = view.findViewById(R.id.cheveron_list_item_icon);

		// The name is built from columns 1 and 2; a blank result falls back to the generic
		// scanned_lead label.
		String fullName = NameUtils.joinNames(cursor.getString(1), cursor.getString(2), null);

		if (org.apache.commons.lang3.StringUtils.isNotBlank(fullName)) {
			lastName.setText(fullName);
		} else {
			lastName.setText(R.string.scanned_lead);
		}

		final ImageView leadImage = view.findViewById(R.id.lead_list_item_icon);
		String url = cursor.getString(7);
		try {
			// The same no_user_image drawable serves as placeholder and error image, and
			// fit().centerInside() scales the photo to sit inside the view's bounds.
			PicassoProvider.getPicasso(this.context).load(url).error(R.drawable.no_user_image).placeholder(R.drawable.no_user_image)
			.fit().centerInside().into(leadImage);
		} catch (IllegalArgumentException e) {
			Logger.logException("Image URL is null", e);
		}

		firstName.setText(buildLeadSubtitle(cursor));

		ImageView syncIcon = view.findViewById(R.id.sync_list_item_icon);
		ProgressBar syncingBar = view.findViewById(R.id.lead_item_syncing_progress_bar);

		boolean isSynced = state > 0;
		boolean validState = inProcessState > 0;
		if(!validState) {
			syncingBar.setVisibility(View.GONE);

			if(isSynced) {
				cheverone.setVisibility(View.VISIBLE);
				syncIcon.setVisibility(View.GONE);
			} else {
				cheverone.setVisibility(View.GONE);
				syncIcon.setVisibility(View.VISIBLE);
			}

		} else {
			syncIcon.setVisibility(View.GONE);
			syncingBar.setVisibility(View.VISIBLE);
			cheverone.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(Context context, Cursor cursor, ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.client_list_item, parent, false);
	}

	@Override
	protected void refreshData() {
		// Refreshing only calls ApiFacade.loadCategories with the base class's change observer.
		ApiFacade.loadCategories(getChangeObserver());
	}

	private String buildLeadSubtitle(Cursor aCursor) {
		// Column 8 is the email, column 20 the phone and column 12 the company.
		String email = aCursor.getString(8);
		String phone = aCursor.getString(20);
		String company = aCursor.getString(12);

		List<String> components = new ArrayList<String>();
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(email)) {
			components.add(email);
		}
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(phone)){
			components.add(phone);
		}
		// The company is used only when both email and phone are empty. For example, email "a@x"
		// with no phone gives "a@x", email plus phone give "a@x, 555", and neither gives the
		// company.
		if(org.apache.commons.lang3.StringUtils.isEmpty(email) && org.apache.commons.lang3.StringUtils.isEmpty(phone)){
			components.add(company);
		}

		// join puts ", " between the parts and renders a null company as an empty string, so the
		// subtitle is blank in that case.
		return org.apache.commons.lang3.StringUtils.join(components, ", ");
	}

	protected void updateSyncStatus(SyncState aState) {
        switch (aState) {
            case NO_NETWORK:
                syncProgressBar.setVisibility(View.GONE);
                statusText.setText(R.string.waiting_for_network);
                statusText.setVisibility(View.VISIBLE);
                break;
            case NOTHING_TO_SYNC:
                syncProgressBar.setVisibility(View.GONE);
                statusText.setText(R.string.all_leads_synced);
                statusText.setVisibility(View.VISIBLE);
                break;
            case SYNCING:
                syncProgressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.syncing_);
                statusText.setVisibility(View.VISIBLE);
                break;
			// Any other state hides both the status text and the progress bar.
			default:
				statusText.setVisibility(View.GONE);
				syncProgressBar.setVisibility(View.GONE);
				break;
        }
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#isAutoRequery()
	 */
	@Override
	public boolean isAutoRequery() {
		return false;
	}

	@Override
	public String getScreenName() {
		return "leads";
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#getAdapterFlags()
	 */
	@Override
	protected int getAdapterFlags() {
		// The adapter registers a content observer on its cursor, while isAutoRequery returns
		// false.
		return CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;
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
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#initFromArguments()
	 */
	@Override
	protected void initFromArguments() {
		//No form args used.
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.itemlists.AbstractCursorListFragment#startSearch2()
	 */
	@Override
	protected void startSearch2() {
		//No Search on this list view.
	}
}
