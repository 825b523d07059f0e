/*
 * Lists one item's ratings as cards, fed by a cursor loader over that item's rating rows, most
 * recently updated first. The item arrives as a serialized argument and is read in onCreate before
 * the base onCreate runs. A RatingCardFragment found in the activity is pointed at the item. Each
 * finished load recounts the rows to push the count and average stars into it. Resuming triggers
 * an API refresh that reports through the base change observer.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import me.welretor.api.ApiFacade;
import me.welretor.db.provider.ItemRatingsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ItemRating;
import me.welretor.model.Item;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.ReviewCardView;
import me.welretor.ui.itemlists.AbstractCursorListFragment;
import me.welretor.ui.itemlists.ListQueries;

public class ReviewListFragment extends AbstractCursorListFragment {

    private Activity activity;
    private Item item;
    private RatingCardFragment ratingFragment;

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createCursorAdapter() {
        return createAdapter();
    }

    public static ReviewListFragment newInstance(Item item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);

        ReviewListFragment fragment = new ReviewListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the item so onCreate can recover it when the arguments hold none.
        outState.putSerializable("item", item);
    }

    @Override
    public void onListViewReady(ListView listView) {
        // The header layout is added to the list, but the rating card is looked up in the
        // activity's fragment manager; bindCard runs only after its item id, name and list id are
        // set.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_list_fragment_header, null);

        ratingFragment = (RatingCardFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.rating_list_fragment_header);
        ratingFragment.setItemId(item.getId());
        ratingFragment.setItemName(item.getName());
        ratingFragment.setListId(item.getListId());
        ratingFragment.bindCard();

        // Added as non-selectable, so taps on the header are not handled as item clicks.
        listView.addHeaderView(view, null, false);
    }

    @Override
    public boolean isAutoRequery() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();

        // Arguments come first; saved state is the fallback only when they carry no item.
        item = (Item)getArguments().getSerializable("item");

        if (item == null) {
            item = (Item)savedInstanceState.getSerializable("item");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getListView() instanceof ListView) {
            ListView listView = (ListView) getListView();
            // Cards sit on the holder background with no divider line, and the 8 pixel divider
            // height leaves a gap between them.
            listView.setCacheColorHint(0);
            listView.setDivider(null);
            listView.setDividerHeight(8);
            listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_holder_background_color));

            listView.setClipToPadding(false); //Make it so the list can scroll beneath the border
            int padding = getResources().getDimensionPixelOffset(R.dimen.card_margin);
            listView.setPadding(padding, padding, padding, padding);
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

        setTitleText(item.getName());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Averages every row's rating: ratings 5, 3 and 4 give 12 stars over 3 rows, or 4.0. The
        // double cast keeps 7 over 2 at 3.5 rather than 3, and with no rows the average is 0.0
        // instead of a division by zero.
        int ratingCount = 0;
        int totalStars = 0;

        if (data.moveToFirst()) {
            while (!data.isAfterLast()) {
                ItemRating review = new ItemRating(data);
                totalStars = totalStars+review.getRating();
                ratingCount++;

                data.moveToNext();
            }
        }

        double average = (ratingCount == 0) ? 0.0: (double)totalStars / ratingCount;
        ratingFragment.updateAverage(ratingCount, average);
    }

    protected AbstractCursorListFragment.CursorListAdapter createAdapter() {
        ReviewCursorAdapter reviewCursorAdapter = new ReviewCursorAdapter(getActivity(), createCursor(), getAdapterFlags());

        return reviewCursorAdapter;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.no_reviews_yet_);
    }

    @Override
    protected androidx.loader.content.CursorLoader createLoader(int arg0, Bundle arg1) {
        item = (Item)getArguments().getSerializable("item");

        // Queries this item's rating rows with the shared rating columns, newest update first.
        return new androidx.loader.content.CursorLoader(getActivity(), ItemRatingsTable.getItemUri(item.getId()), ListQueries.ItemRatingColumns.itemRatingColumns, null, null, "updated DESC");
    }

    @Override
    protected void handleItemClick(AbsListView listView, View view, int position, long id) {
        // Don't do anything special when a user clicks on a review
    }

    @Override
    protected void bindView(View view, Context context, Cursor cursor) {
        // Each row becomes an ItemRating bound to a ReviewCardView, with this screen's name passed
        // along.
        ItemRating review = new ItemRating(cursor);
        ReviewCardView card = (ReviewCardView)view;
        card.bind(review, getScreenName());
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.review_card_layout, parent, false);
    }


    @Override
    protected void refreshData() {
        if (activity != null) {
            // Reloads through loadSavedItems for this item, reporting to the base change observer;
            // skipped until onCreate has stored the activity.
            ApiFacade.loadSavedItems(item.getId(), this.getChangeObserver());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void sendViewAnalytics() {
        MetricBuilder.create().withMetricType("view").withIdentifier(getScreenName())
                .withProperty("ItemId", (Object) item.getId()).send();
    }

    @Override
    public String getScreenName() {
        return "rating";
    }

    /**
     * Fixed base-class hooks: loader id 0, no adapter flags, hidden title, and no argument parsing
     * or search.
     */
    @Override protected int getLoaderId() { return 0; }
    @Override protected void initFromArguments() { }
    @Override protected boolean isTitleVisible() { return false; }
    @Override protected void startSearch2() { }
    @Override protected int getAdapterFlags() { return 0; }

    private class ReviewCursorAdapter extends AbstractCursorListFragment.CursorListAdapter {

        public ReviewCursorAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
        }

        /**
         * Always claims to have rows, so the ListView does not swap in an empty view and the
         * rating header stays shown even with no reviews.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
