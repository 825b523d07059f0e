/*
 * Shows the detail screen for one exhibitor. The item id comes from the fragment arguments and
 * drives a loader, whose ExhibitorDetails result fills the header, about, contact, booth staff,
 * collateral, product and rating cards. The lifecycle order matters: onAttach stores the context,
 * onCreate injects and reads the id, onCreateView binds views, and onActivityCreated starts the
 * loader. When favorites are enabled, a bookmark menu item queues a BookmarkJob and then refreshes
 * its icon from the cache. Category labels either finish the activity or open a filtered exhibitor
 * grid.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.jobs.BookmarkJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.cards.RatingCardView;
import me.welretor.ui.exhibitor.ExhibitorGridFragmentActivity;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffCard;
import me.welretor.ui.exhibitor.collateral.CollateralCard;
import me.welretor.ui.exhibitor.product.ProductListCard;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ExhibitorDetails> {

    @BindView(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.exhibitor_rating_card)
    RatingCardView mRatingCard;
    @BindView(R.id.fragment_detail_header_view)
    ExhibitorDetailsHeaderView mExhibitorDetailsHeaderView;
    @BindView(R.id.exhibitor_profile_about_card)
    ExhibitorProfileAboutCard mExhibitorProfileAboutCard;
    @BindView(R.id.exhibitor_contact_card)
    ExhibitorContactCard mContactCard;
    @BindView(R.id.collateral_card)
    CollateralCard mCollateralCard;
    @BindView(R.id.exhibitor_product_card)
    ProductListCard mProductCard;
    @BindView(R.id.booth_staff_card)
    BoothStaffCard mBoothStaffCardCard;
    @Inject
    JobManagerSingleton bookmarkManager;
    private MenuItem bookmarkItem;
    private String itemId;
    private ExhibitorDetails details;
    private Context context;
    /**
     * Makes trackView send at most one view metric per fragment instance, even if the loader
     * delivers more than once.
     */
    private boolean analyticsSent = false;

    public ExhibitorDetailsFragment() {
    }

    /**
     * The id is stored under "ARGS", the key onCreate reads back.
     */
    public static Fragment newInstance(String id) {

        Fragment f = new ExhibitorDetailsFragment();
        Bundle b = new Bundle();
        b.putString("ARGS", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public Loader<ExhibitorDetails> onCreateLoader(int arg0, Bundle arg1) {
        return new ExhibitorDetailsLoader(context, itemId);
    }

    @Override
    public void onLoadFinished(Loader<ExhibitorDetails> loader, ExhibitorDetails data) {
        // Results that arrive while UiUtils.isFragmentAlive returns false are dropped without
        // touching the views.
        if (UiUtils.isFragmentAlive(this)) {
            details = data;
            populateViews();
            trackView();
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        // A blank id shows a toast and finishes the activity, but the method keeps running and
        // still enables the options menu.
        itemId = getArguments().getString("ARGS");
        if (StringUtils.isBlank(itemId)) {
            Toast.makeText(context, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT)
                    .show();
            getActivity().finish();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound to the inflated hierarchy before the toolbar is installed as the
        // activity's action bar.
        View v = inflater.inflate(R.layout.exhibitor_detail_layout, container, false);
        ButterKnife.bind(this, v);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The status bar color comes from UiUtils.darkenColorHsv with a factor of 0.9.
        mCoordinatorLayout.setStatusBarBackgroundColor(UiUtils.darkenColorHsv(context, .9f));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restartLoader with id 100 drops any earlier loader under that id, so each time the
        // activity is created a fresh load starts.
        super.onActivityCreated(savedInstanceState);
        // Prepare the loader.
        LoaderManager.getInstance(this).restartLoader(100, null, this);
        // The support action bar exists here only because onCreateView installed the toolbar
        // earlier; the title is blanked so the header view carries the name.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When the flag is off, bookmarkItem stays null and updateBookmarkIcon does nothing.
        if (CloudConfigFileManager.isFlagEnabled(context, ConfigKey.FAVORITES_ENABLED)) {
            inflater.inflate(R.menu.bookmark_menu, menu);

            bookmarkItem = menu.findItem(R.id.menu_bookmark);
            updateBookmarkIcon();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();

            return true;
        } else if (item.getItemId() == R.id.menu_bookmark) {

            // The callback runs off the UI thread, so the icon refresh is posted to it. isAdded is
            // checked before posting so that getActivity is non-null at that point.
            bookmarkManager.addJobInBackground(new BookmarkJob(itemId), new com.birbit.android.jobqueue.AsyncAddCallback() {
                @Override
                public void onAdded() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBookmarkIcon();
                            }
                        });
                    }
                }
            });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The icon shows the bookmark state in CacheManager for itemId and is skipped until the menu
     * item exists.
     */
    private void updateBookmarkIcon() {
        if (bookmarkItem != null && itemId != null) {
            if (CacheManager.getInstance().isBookmarked(itemId)) {
                bookmarkItem.setIcon(R.drawable.actionbar_bookmarked);
            } else {
                bookmarkItem.setIcon(R.drawable.actionbar_bookmark);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ExhibitorDetails> arg0) {

    }

    @Override
    public String getScreenName() {
        return ("item");
    }

    /**
     * Left empty because the view metric is sent from trackView once details have loaded.
     */
    @Override
    protected void sendViewAnalytics() {
    }

    /**
     * True only when the hosting activity's intent carries extra_item_category_id equal to this
     * category's filterId; a missing extra gives false.
     */
    private boolean isCurrentCategory(ExhibitorDetails.Filter category) {
        String currentCategoryId = getActivity().getIntent().getStringExtra("extra_item_category_id");
        return currentCategoryId != null && currentCategoryId.equals(category.filterId);
    }

    private void populateViews() {
        mExhibitorDetailsHeaderView.setData(details);
        mExhibitorProfileAboutCard.setData(details);
        // The about card forwards label clicks here through CategoryLabelView's listener.
        mExhibitorProfileAboutCard.setOnCategoryClickListener(category -> onCategoryClicked(category));
        mContactCard.setData(details);
        mBoothStaffCardCard.showBoothStaff(details.users, itemId, getScreenName());
        mCollateralCard.showCollateral(details.listItems, itemId, details.exhibitorPortalId, getScreenName());
        mProductCard.bind(details.portalMappings, itemId, details.exhibitorPortalId, getScreenName());

        // Ratings default to enabled when the config has no value for the key.
        if (ratingsEnabled()) {
            mRatingCard.bind(details.itemKey, details.name, null, "item", "exhibitorRateCard");
        } else {
            mRatingCard.setVisibility(View.GONE);
        }
    }

    private void onCategoryClicked(ExhibitorDetails.Filter category) {
        // For the category this screen was opened with, the activity finishes rather than starting
        // another grid for the same filter.
        if (isCurrentCategory(category)) {
            getActivity().finish();
        } else {
            // The item id and category id go with the grid intent as extras.
            startActivity(ExhibitorGridFragmentActivity.createFilterIntent(context, category.filterName, category.filterId)
                    .putExtra("extra_item_id", itemId)
                    .putExtra("extra_item_category_id", category.filterId));
        }
    }

    private boolean ratingsEnabled() {
        return CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_RATINGS, true);
    }

    private void trackView() {
        // Needs a non-blank id and loaded details; the follow state is read from the bookmark
        // cache at send time.
        if (StringUtils.isNotBlank(itemId) && details != null && !analyticsSent) {
            analyticsSent = true;
            MetricBuilder.create()
                    .withMetricType("view")
                    .withIdentifier("item")
                    .withProperty("ItemId", itemId)
                    .withProperty("ListId", details.listId)
                    .withProperty("IsFollowing", CacheManager.getInstance().isBookmarked(itemId))
                    .send();
        }
    }

}
