/*
 * Shows a profile's following and followers as two connection cards, plus an empty-state card. The
 * view model arrives serialized in the arguments at creation. It can later be replaced through
 * setViewModel, which rebinds the cards at once. onCreateView binds the cards after ButterKnife
 * fills the view fields. Value-change callbacks send analytics for the network tab.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.cards.ConnectionCard;
import me.welretor.ui.cards.NoFollowersCard;

public class ProfileV2NetworkingFragment extends ProfileV2BaseFragment implements ProfileValueListener {

    @BindView(R.id.profile_following_card)
    ConnectionCard mFollowingCard;
    @BindView(R.id.profile_followers_card)
    ConnectionCard mFollowersCard;
    @BindView(R.id.profile_no_followers_card)
    NoFollowersCard mNoFollowersCard;
    private ProfileV2ViewModel viewModel;

    public static ProfileV2NetworkingFragment newInstance(ProfileV2ViewModel viewModel) {
        ProfileV2NetworkingFragment fragment = new ProfileV2NetworkingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", viewModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setViewModel(ProfileV2ViewModel viewModel) {
        // Called by the pager on tabs that already exist. bindCards touches the bound card views,
        // so this needs onCreateView to have run first.
        this.viewModel = viewModel;
        bindCards();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, which holds when the fragment was built through
        // newInstance.
        viewModel = (ProfileV2ViewModel) this.getArguments().getSerializable("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_v2_networking, container, false);
        ButterKnife.bind(this, view);

        bindCards();

        return view;
    }

    @Override
    public void onValueChanged(String value) {
        // Sends an action event for the network button and a view event named network, each tagged
        // with the given value as UserId.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("profileNetworkButton")
                .withProperty("UserId", (Object) value)
                .withProperty("View", (Object) "profile")
                .send();
        MetricBuilder.create()
                .withMetricType("view")
                .withProperty("UserId", (Object) value)
                .withIdentifier("network")
                .send();
    }

    private void bindCards() {
        bindFollowing(viewModel.following);
        bindFollowers(viewModel.followers);

        // The empty-state card is only shown on the current user's own profile without any connections
        if (!viewModel.following.isEmpty() || !viewModel.followers.isEmpty() || !ImageUtils.isCurrentUserId(viewModel.userId, getActivity())) {
            // Only hides the card. Nothing here makes it visible, so it depends on the layout's
            // initial visibility.
            mNoFollowersCard.setVisibility(View.GONE);
        }
    }

    private void bindFollowing(List<UserProfile> following) {
        mFollowingCard.bindConnections(following, "profile", 0, viewModel.userId);
    }

    private void bindFollowers(List<UserProfile> followers) {
        mFollowersCard.bindConnections(followers, "profile", 1, viewModel.userId);
    }

}
