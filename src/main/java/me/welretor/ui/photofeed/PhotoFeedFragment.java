/*
 * Shows a paged list of photo cards, newest first, read from the photo feed table through a
 * CursorLoader, with a floating button that opens the status update screen unless a cloud config
 * flag turns it off. Page requests go out through ApiFacade with dataObserver as the receiver; its
 * result codes only toggle the progress view, while the loader supplies the rows the adapter
 * binds. onActivityCreated must run after onCreateView: it builds the adapter, requests page 1,
 * attaches the paging scroll listener that asks for further pages, and starts the loader. Each
 * card hides a like or comment count of zero, and a tap opens the comments screen for the row's
 * activity id.
 */
package me.welretor.ui.photofeed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.welretor.AppPreferences;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ApiFacade;
import me.welretor.cache.task.CacheResultReceiver;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.PhotoFeedTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

public class PhotoFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CacheResultReceiver.ResultCallback {

    private PhotoFeedAdapter adapter;
    /**
     * Built in onCreate with a Handler on the calling thread's looper, so page results come back
     * on that thread; its callback is cleared in onDestroy.
     */
    private CacheResultReceiver dataObserver;
    private Context context;

    @BindView(R.id.photo_feed_add_photo)
    FloatingActionButton mAddPhotoButton;

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A result code of 1 shows the progress view and hides the empty text; any other code only
        // hides the progress view.
        updateEmptyState(resultCode == 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments must be set and carry a TITLE string, or this line throws.
        setTitleText(getArguments().getString("TITLE"));
        dataObserver = new CacheResultReceiver(new Handler());
        dataObserver.setCallback(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts without a cursor and is filled by onLoadFinished once the loader
        // delivers.
        adapter = new PhotoFeedAdapter(context, null);
        setListAdapter(adapter);
        setListShown(true);
        // Requests only the first page here; later pages are requested by the scroll listener.
        loadFeed(1);
        // Ten is the visible threshold given to the pagination helper, whose onLoadMore calls
        // loadFeed with the page number it computes.
        getListView().setOnScrollListener(new PagingScrollListener(10));
        // restartLoader drops any existing loader with this id, so each new activity queries the
        // table afresh.
        LoaderManager.getInstance(this).restartLoader(2002, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the receiver so results arriving after destruction no longer
        // reach updateEmptyState.
        dataObserver.clearCallback();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Rows are sorted by created, newest first; the column order of the projection fixes the
        // indexes read in bindView and onListItemClick.
        return new CursorLoader(context, PhotoFeedTable.CONTENT_URI, PhotoFeedColumns.projection, null, null, "created DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // changeCursor closes the previously held cursor, so the adapter never keeps two open.
        adapter.changeCursor(cursor);
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor before the loader releases it, so the list stops reading from it.
        adapter.changeCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView parent, View v, int position, long id) {
        // getItem returns the adapter cursor moved to position; index 1 is photo_feed.activity_id
        // in the projection.
        Cursor item = (Cursor) adapter.getItem(position);
        startActivity(CheckinCommentsFragmentActivity.newIntent(getActivity(), null, item.getString(1), null, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // With DISABLE_STATUS_UPDATE on, the add button is hidden and gets no listener.
        if (!CloudConfigFileManager.isFlagEnabled(context, ConfigKey.DISABLE_STATUS_UPDATE)) {
            // The host activity must be a MainTabActivity, or this cast throws ClassCastException.
            if (((MainTabActivity) getActivity()).getBarMode() == MainTabActivity.BottomBarMode.MORE_MENU) {
                UiUtils.setMargins(mAddPhotoButton, 16, 16, 16, 16);
            } else {
                // Divides the pixel height by density to get back density-independent units, e.g.
                // a 112 px dimension at density 2.0 gives 56, so the button clears the bottom bar.
                UiUtils.setMargins(mAddPhotoButton, 16, 16, 16, (int) (getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / getResources().getDisplayMetrics().density));
            }
            mAddPhotoButton.setBackgroundTintList(UiUtils.getPressedColorStateList(getActivity()));
            mAddPhotoButton.setImageDrawable(UiUtils.getMutableTintedDrawable(R.drawable.add_photo, getActivity(), ContextCompat.getColor(getContext(), R.color.white)));

            mAddPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UpdateFragmentActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            mAddPhotoButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * true shows the spinner and hides the empty text; false only hides the spinner and leaves the
     * empty text as it was.
     */
    private void updateEmptyState(boolean loading) {
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private void loadFeed(int page) {
        // dataObserver gets the outcome of every page request, from page 1 at start and from each
        // page the scroll listener asks for.
        ApiFacade.loadFeedPage(page, dataObserver);
    }

    private interface PhotoFeedColumns {

        /**
         * Positions matter: 1 is the activity id used on click, 3 the comment count, 4 the like
         * count and 5 the image URL.
         */
        String[] projection = {"photo_feed._id", "photo_feed.activity_id", "photo_feed.created", "photo_feed.numberOfComments",
                "photo_feed.numberOfLikes", "photo_feed.image"};

    }

    /**
     * Binds photo_feed rows to card views; icons and text colour are worked out once per adapter,
     * applied when a view is created and left in place when bindView reuses it.
     */
    private class PhotoFeedAdapter extends CursorAdapter {

        private final Drawable commentIcon;
        private final Drawable likeIcon;
        private int textColor;

        public PhotoFeedAdapter(Context context, Cursor c) {
            super(context, c, 0);
            // Uses the stored primary colour when it parses, otherwise the white_text_color
            // resource.
            textColor = UiUtils.parseColorOrFallback(AppPreferences.getPrimaryColor(context), R.color.white_text_color, context);
            // getActivity() is non-null here because the adapter is built in onActivityCreated.
            commentIcon = UiUtils.getTintedDrawable(R.drawable.comment_small, getActivity(), textColor);
            likeIcon = UiUtils.getTintedDrawable(R.drawable.mini_like, getActivity(), textColor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.photo_feed_card_item, parent, false);
            TextView comments = view.findViewById(R.id.photo_feed_comment_text);
            TextView likes = view.findViewById(R.id.photo_feed_likes_text);

            comments.setTextColor(textColor);
            likes.setTextColor(textColor);

            // Icons are set only in newView because every card shares them; bindView changes only
            // text and visibility.
            comments.setCompoundDrawablesWithIntrinsicBounds(commentIcon, null, null, null);
            likes.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView image = view.findViewById(R.id.photo_feed_image);
            TextView comments = view.findViewById(R.id.photo_feed_comment_text);
            TextView likes = view.findViewById(R.id.photo_feed_likes_text);


            String imageUrl = cursor.getString(5);

            // An IllegalArgumentException from the image load is logged, and the counts below are
            // still bound.
            try {
                PicassoProvider.getPicasso(PhotoFeedFragment.this.context)
                        .load(imageUrl)
                        .fit()
                        .centerInside()
                        .into(image);
            } catch (IllegalArgumentException e2) {
                Logger.error("Image URL is null", e2);
            }

            //Like Count
            int numberOfLikes = cursor.getInt(4);

            //Comment Count
            int numberOfComments = cursor.getInt(3);

            // A zero count hides its view completely; e.g. 0 likes and 3 comments shows only "3"
            // beside the comment icon.
            if (numberOfLikes != 0) {
                likes.setVisibility(View.VISIBLE);
                likes.setText(String.valueOf(numberOfLikes));
            } else {
                likes.setVisibility(View.GONE);
            }

            if (numberOfComments != 0) {
                comments.setVisibility(View.VISIBLE);
                comments.setText(String.valueOf(numberOfComments));
            } else {
                comments.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forwards both scroll callbacks to an EndlessScrollListener, which decides when another page
     * is needed.
     */
    private class PagingScrollListener implements AbsListView.OnScrollListener {

        private final me.welretor.ui.util.EndlessScrollListener paginationListener;

        public PagingScrollListener(int visibleThreshold) {
            super();
            paginationListener = new me.welretor.ui.util.EndlessScrollListener(visibleThreshold) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    loadFeed(page);
                }
            };
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            paginationListener.onScrollStateChanged(view, scrollState);
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            paginationListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public String getScreenName() {
        return "photoFeed";
    }

    @Override
    public int getLayoutResId() {
        // This layout must contain photo_feed_add_photo, because ButterKnife binds that id from
        // the view super.onCreateView returns.
        return R.layout.photo_feed_grid;
    }
}
