/*
 * Shows the About tab of a profile: a bio card, an achievements card and an interests card, all
 * filled from one serializable view model. The model arrives in the argument bundle built by
 * newInstance and read back in onCreate, and setViewModel can replace it later. Both paths end in
 * refreshSections, which fills the three cards in turn and needs the card fields already bound by
 * onCreateView. onValueChanged sends two analytics events when the host reports this page as
 * selected.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.config.ConfigKey;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.model.UserGroup;
import me.welretor.model.UserProfile;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.InterestsCardView;
import me.welretor.util.CloudConfigFileManager;

public class ProfileV2AboutFragment extends ProfileV2BaseFragment implements ProfileValueListener {

    /**
     * These fields are filled by the generated binding class when ButterKnife.bind runs in
     * onCreateView.
     */
    @BindView(R.id.profile_v2_about_scrollview)
    NestedScrollView mObservableScrollView;

    @BindView(R.id.profile_about_collapsable_web_card)
    CollapsableAboutWebCardView mCollapsableAboutWebCardView;

    @BindView(R.id.profile_interests_card)
    InterestsCardView mInterestsCard;

    @BindView(R.id.profile_achievements_card)
    AchievementsCard mAchievementsCard;

    /**
     * The current profile model; setViewModel replaces it as a whole.
     */
    private ProfileV2ViewModel profileData;

    /**
     * Stores the model under the "ARGS" key, which is the key onCreate reads, so the fragment
     * should be built through this method.
     */
    public static ProfileV2AboutFragment newInstance(ProfileV2ViewModel profileV2ViewModel) {
        final ProfileV2AboutFragment fragment = new ProfileV2AboutFragment();
        final Bundle args = new Bundle();
        args.putSerializable("ARGS", profileV2ViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setViewModel(ProfileV2ViewModel profileV2ViewModel) {
        this.profileData = profileV2ViewModel;
        refreshSections();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so creating the fragment without
        // newInstance would fail here.
        profileData = (ProfileV2ViewModel) getArguments().getSerializable("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.profile_v2_about, container, false);
        // Binding must come before refreshSections, which writes into the card fields.
        ButterKnife.bind(this, view);

        refreshSections();

        return view;
    }

    @Override
    public void onValueChanged(String userId) {
        // Sends an action metric for the About tab press and then a view metric for the About
        // screen, both tagged with the given user id.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("profileAboutButton")
                .withProperty("UserId", (Object) userId)
                .withProperty("View", (Object) "profile")
                .send();

        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("about")
                .withProperty("UserId", (Object) userId)
                .send();
    }

    private void refreshSections() {
        // Cards are filled in a fixed order: about, achievements, interests.
        bindAboutCard(profileData.user);
        bindAchievements(profileData.allBadges, profileData.acquiredBadges);
        bindInterests(profileData.userGroups);
    }

    private void bindAboutCard(UserProfile user) {
        // A null, empty or whitespace-only bio hides the whole card; otherwise it shows the about
        // title, the user's title as subtitle, and the bio.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(user.getBio())) {
            mCollapsableAboutWebCardView.setVisibility(View.VISIBLE);
            mCollapsableAboutWebCardView.setTitle(user.getAboutTitle());
            mCollapsableAboutWebCardView.setSubTitle(user.getTitle());
            mCollapsableAboutWebCardView.setWebViewData(user.getBio());
        } else {
            mCollapsableAboutWebCardView.setVisibility(View.GONE);
        }
    }

    private void bindInterests(List<UserGroup> userGroups) {
        mInterestsCard.bindInterests(userGroups, "profile");
    }

    private void bindAchievements(List<Badge> allBadges, List<Badge> acquired) {
        // If the SHOW_USER_BADGES flag is off, the card is hidden and neither badge list is
        // touched.
        if (!CloudConfigFileManager.isFlagEnabled(WelreTorApplication.getInstance().getApplicationContext(), ConfigKey.SHOW_USER_BADGES)) {
            mAchievementsCard.setVisibility(View.GONE);
        }
        else {
            // A null acquired list is replaced by an empty one, so every badge is passed on as not
            // yet earned.
            if (acquired == null) {
                acquired = new ArrayList<>();
            }
            // Removes earned badges from allBadges in place, changing the model's own list: all
            // {A, B, C} with acquired {B} leaves {A, C}. Running refreshSections again on the same
            // model finds nothing more to remove.
            allBadges.removeAll(acquired);
            mAchievementsCard.setBadges(acquired, allBadges, profileData.userId, "profile");
        }
    }
}
