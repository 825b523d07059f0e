/*
 * Fragment that loads targeted offers through TargetedOfferLoader and shows them in a
 * RecyclerView, with a progress bar until the first result and an empty message when the result is
 * null or empty. Views are bound and the adapter attached in onViewCreated, and the loader starts
 * afterwards in onActivityCreated, so the views and adapter exist before any result arrives. A
 * scroll listener logs one impression metric per offer id, remembered in loadedOfferIds for the
 * life of this fragment instance.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;

public class TargetedOfferListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<TargetedOffer>> {
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.targetedOfferList)
    RecyclerView mTargetedOfferRecyclerView;
    @BindView(R.id.base_list_progress)
    ProgressBar mLoadingView;
    /**
     * Set in onAttach and passed to the loader as its context.
     */
    private Context context;
    private TargetedOfferAdapter adapter;
    /**
     * Offer ids already reported as impressions, so each id is sent at most once per fragment
     * instance.
     */
    private Set<String> loadedOfferIds = new HashSet<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.targeted_offer_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleFromResource(R.string.targeted_offers);
        ButterKnife.bind(this, view);

        mLoadingView.setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);
        adapter = new TargetedOfferAdapter();
        mTargetedOfferRecyclerView.setAdapter(adapter);
        attachScrollListener();
        mTargetedOfferRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 on the activity's LoaderManager: if a loader with that id already exists it
        // is reused, and its cached list is delivered again instead of a fresh load.
        LoaderManager.getInstance(getActivity()).initLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        trackView();
    }

    @Override
    public String getScreenName() {
        return "targetedOffersList";
    }

    @Override
    public Loader<List<TargetedOffer>> onCreateLoader(int id, Bundle args) {
        return new TargetedOfferLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<List<TargetedOffer>> loader, List<TargetedOffer> data) {
        mLoadingView.setVisibility(View.GONE);
        // Only a non-empty list reaches the adapter. An empty result hides the RecyclerView but
        // leaves the adapter's previous list in place.
        if (data != null && data.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mTargetedOfferRecyclerView.setVisibility(View.VISIBLE);
            adapter.setOffers(getActivity(), data);
        } else {
            mTargetedOfferRecyclerView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_offers);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TargetedOffer>> loader) {
    }

    private void attachScrollListener() {
        mTargetedOfferRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (adapter == null) {
                    return;
                }
                List<TargetedOffer> offers = adapter.getOffers();
                if (offers == null || offers.isEmpty()) {
                    return;
                }

                // On the first scroll every offer in the adapter is reported, not only the visible
                // ones. Later scrolls report only ids that arrived with a newer list.
                for (TargetedOffer offer : offers) {
                    String offerId = offer.offerId;
                    if (!loadedOfferIds.contains(offerId)) {
                        loadedOfferIds.add(offerId);
                        trackImpression(offerId);
                    }
                }
            }
        });
    }
    private void trackView() {
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("targetedOffersList");
    }

    /**
     * Sends one impression per offer id, tagged with the list screen as View.
     */
    private void trackImpression(String offerId) {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("targetedOffer")
                .withProperty("View", "targetedOffersList")
                .withProperty("OfferId", offerId)
                .send();
    }
}
