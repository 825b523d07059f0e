/*
 * Searches a combined table of people and items and lists the results as the user types. Each text
 * change restarts loader 803 with the new filter. onLoadFinished swaps the resulting cursor into a
 * SearchAdapter, which hands row creation and binding back to the fragment. Column 1 of each row
 * decides both rendering and navigation: type 1 rows are items and open item details, and other
 * rows open a profile. Back first closes the search input while text is present and otherwise pops
 * this fragment. Outside TabFragmentActivity, onResume removes the main activity's toolbar layout
 * and hides its bottom bar, and popping restores the bar.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Date;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.GlobalSearchTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.DateUtils2;
import me.welretor.util.NameUtils;
import me.welretor.views.BaseCursorAdapter;
import me.welretor.views.CircularPersonView;

public class GlobalSearchFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private SearchAdapter adapter;
	/**
	 * searchStarted and hasInitialSearch are only ever set to true, so trackSearchEntered fires at
	 * most once per fragment instance, on the first search.
	 */
	private boolean searchStarted = false;
	private boolean hasInitialSearch = false;
	private TextView emptyTextView;
	private LinearLayout emptyContainer;
	private Context context;
	/**
	 * Holds the last filter given to the loader; onLoadFinished uses it to tell an empty result
	 * for a typed query from the initial empty query.
	 */
	private String searchFilter;

	@Override
	public void closeSearch() {
		UiUtils.hideKeyboard((View) searchView);
		searchView.setInputVisible(false);
	}

	public void search(final String term) {
		// Calls made after the fragment is detached or finishing are dropped, so no loader is
		// restarted on a dead fragment.
		if (UiUtils.isFragmentAlive(this)) {
			restartSearchLoader(term);
			if (!searchStarted) {
				// The empty search started from onActivityCreated is normally the first call, so
				// the entered metric is sent as the screen opens.
				if (!hasInitialSearch) {
					trackSearchEntered();
					hasInitialSearch = true;
				}
				searchStarted = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see me.welretor.ui.BaseListFragment#onListItemClick(android.widget.AbsListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(final AbsListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		UiUtils.hideKeyboard(getActivity());
		Cursor cursor = (Cursor) adapter.getItem(position);
		// Column 1 is the result type. Type 1 opens item details using column 3; any other value
		// opens a profile using column 2.
		if (cursor.getInt(1) == 1) {
			startActivity(ItemDetailsFragmentActivity.newIntent(cursor.getString(3), context));
		} else {
			startActivity(ProfileDisplayFragmentActivity.newIntent(cursor.getString(2), context));
		}
	}

	@Override
	public boolean handleBackPress(int keyCode) {
		// With text in the field, back only closes the search input and keeps the fragment.
		// Returning true either way consumes the key.
		if (searchView != null && org.apache.commons.lang3.StringUtils.isNotBlank(searchView.getText())) {
			closeSearch();
		} else {
			// The bottom bar is restored only for the host that onResume hid it on; a
			// TabFragmentActivity host is left untouched.
			if (!(getActivity() instanceof TabFragmentActivity)) {
				((MainTabActivity) getActivity()).setBottomBarVisible(true);
			}
			getFragmentManager().popBackStack();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// Any host other than TabFragmentActivity is assumed to be a MainTabActivity and is cast
		// to it.
		if (!(activity instanceof TabFragmentActivity)) {
			MainTabActivity mainTabActivity = (MainTabActivity) activity;
			mainTabActivity.removeToolbarLayout();
			mainTabActivity.setBottomBarVisible(false);
		}
		setNavigationEnabled(true);
		setHeaderVisible(false);
		setScrollingEnabled(false);
	}

	@Override
	protected void onSearchTextChanged(final String term) {
		search(term);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		setHasOptionsMenu(true);
		setSearchEnabled(true);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setFastScrollEnabled(true);

		// The adapter starts without a cursor; the first finished load supplies one through
		// swapCursor.
		adapter = new SearchAdapter(getActivity(), null, 9, true);
		setListAdapter(adapter);

		setupEmptyView();

		InputMethodManager imh = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the user can type at once.
		imh.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// The empty query loads initial results and sets searchFilter to "", which keeps the "type
		// to search" message in the empty view.
		search("");
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return handleBackPress(KeyEvent.KEYCODE_BACK);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public String getScreenName() {
		return "moreButtonMenu";
	}

	@Override
	protected boolean isSearchIconEnabled() {
		return true;
	}

	@Override
	protected boolean isSearchTextEnabled() {
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		switch (id) {
		case 803:
			final String filter = args.getString("search_filter");
			// A null or empty filter becomes a single space before it is used to build the URI.
			// For example, "" becomes " ", while "ab" is used unchanged.
			final String newFilter = org.apache.commons.lang3.StringUtils.isEmpty(filter) ? " " : filter;

			return new CursorLoader(context, GlobalSearchTable.getUri(newFilter), ListQueries.GlobalSearchColumns.globalSearchColumns, null, null, GlobalSearchTable.orderBySql);
		default:
			// Ids other than 803 return null; restartSearchLoader asks only for 803.
			return null;
		}
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		if (UiUtils.isFragmentAlive(this)) {
			adapter.swapCursor(data);
			// "No results" replaces the hint only when a filter was typed. For example, "xyz" with
			// 0 rows shows it, while the initial "" keeps "type to search".
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(searchFilter) && (data == null || data.getCount() == 0)) {
				emptyTextView.setText(getString(R.string.no_results_found_));
			}
			// Runs for every finished load, including the initial empty query. The metric is
			// skipped when createSearchEvent returns null.
			trackSearchSubmit(data);
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// Releases the adapter's cursor once the loader discards it, so the list holds no
		// reference to a closed cursor.
		adapter.swapCursor(null);
	}

	protected void setupEmptyView() {
		emptyContainer = new LinearLayout(getActivity());
		emptyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyContainer.setGravity(Gravity.CENTER);

		emptyTextView = new TextView(getActivity());
		emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The 200-pixel bottom padding lifts the centred message upward.
		emptyTextView.setPadding(0, 0, 0, 200);
		emptyTextView.setId(R.id.empty_list_textview);
		emptyTextView.setText(getString(R.string.type_to_search));
		emptyTextView.setVisibility(View.VISIBLE);

		emptyContainer.addView(emptyTextView);
		((ViewGroup) getListView().getParent()).addView(emptyContainer);
		getListView().setEmptyView(emptyContainer);
	}

	private void restartSearchLoader(final String queryString) {
		searchFilter = queryString;
		Bundle args = new Bundle();
		args.putString("search_filter", queryString);
		// restartLoader replaces the previous search loader, so results for an older term are not
		// delivered after a newer one.
		LoaderManager.getInstance(this).restartLoader(803, args, this);
	}

	View newItemView(final Context context, final Cursor cursor, final ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
	}

	void bindItemView(final View view, final Context context, final Cursor cursor) {
		TextView listItemDescription = view.findViewById(R.id.generic_list_item_description);
		TextView listItemText = view.findViewById(R.id.generic_list_item_text);
		CircularPersonView circularPersonView = view.findViewById(R.id.generic_list_item_icon);
		int result_type = cursor.getInt(1);
		// Only types 2 and 1 are handled. Rows of any other type keep whatever the recycled view
		// last showed.
		if (result_type == 2) { // PERSONS
			Pair<String, String> nameAndAvatar = getNameAndAvatar(cursor);
			listItemText.setText(nameAndAvatar.first);
			// Column 4 fills the description, which is blanked when the column is null so a
			// recycled row does not keep old text.
			String checkinDate = cursor.getString(4);
			if (checkinDate != null) {
				listItemDescription.setText(checkinDate);
			} else {
				listItemDescription.setText("");
			}
			circularPersonView.setPersonImage(cursor.getString(6), nameAndAvatar.second);
			circularPersonView.setVisibility(View.VISIBLE);
		} else if (result_type == 1) { // ITEMS
			Long start = cursor.getLong(12);
			Long end = cursor.getLong(13);
			// The date range is shown only when both the start (column 12) and end (column 13) are
			// positive. Otherwise column 11 is shown; for example, start 0 with any end falls back
			// to column 11.
			if (start > 0 && end > 0) {
				listItemDescription.setText(DateUtils2.formatDateRange(new Date(start), new Date(end)));
			} else {
				listItemDescription.setText(cursor.getString(11));
			}
			listItemText.setText(cursor.getString(10));
			circularPersonView.setVisibility(View.GONE);
		}
	}

	private Pair<String, String> getNameAndAvatar(Cursor cursor) {
		// The display name and the avatar URL are both derived from the same first (column 5) and
		// last (column 7) name values.
		String first = cursor.getString(5);
		String last = cursor.getString(7);
		return Pair.create(NameUtils.joinNames(first, last, ""), UserProfile.resolveAvatarUrl(first, last, ""));
	}

	protected class SearchAdapter extends BaseCursorAdapter {
		public SearchAdapter(final Context context, final Cursor cursor, final int flags, final boolean autoRequery) {
			super(context, cursor, flags, autoRequery);

			// Enables the adapter's index, used alongside the fast scrolling turned on in
			// onActivityCreated.
			setIndexEnabled(true);
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			return GlobalSearchFragment.this.newItemView(context, cursor, parent);
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			GlobalSearchFragment.this.bindItemView(view, context, cursor);
		}
	}

	private void trackSearchEntered() {
		MetricBuilder.create()
			.withMetricType("action")
			.withIdentifier("enterGlobalSearchTextField")
			.withProperty("View", (Object) getScreenName())
			.send();
	}

	private void trackSearchSubmit(Cursor cursor) {
		// Uses the search field's current text, which may differ from the filter the finished load
		// used if the user typed in between.
		MetricBuilder searchEvent = createSearchEvent(cursor, searchView.getText(), "submitGlobalSearch");
		if (searchEvent != null) {
			searchEvent.send();
		}
	}
}
