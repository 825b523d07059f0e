/*
 * Hosts a user's profile screen: a collapsing hero header, a tab strip over a pager of profile
 * sections, and toolbar items for follow, notifications and a small user image. onCreate takes the
 * user id from the last path segment of the "ARGS" string, starts the network loads and reads the
 * cached follow state. onResume and the badge callback each restart loader 202, and its result is
 * posted to a handler and then bound into the hero view and the pager. EventBus events keep the
 * follow icon, notification count and LinkedIn button current. App-bar offset changes swap the
 * hero header for the toolbar image.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.cache.CacheManager;
import me.welretor.events.CountEvent;
import me.welretor.events.UserEvent;
import me.welretor.events.UserHolder;
import me.welretor.image.ImageUtils;
import me.welretor.jobs.FollowerJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.model.UserProfile;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.ui.channels.FollowRecommendationFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.activityfeed.UserViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileV2Fragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ProfileV2ViewModel> {

    /**
     * A callback whose methods do nothing. loadUserData uses it so the profile request has a
     * callback, but this class does not react to that result.
     */
    private static class NoOpFeedCallbacks implements CacheRetainFragment.ResultCallback {
        @Override
        public void onUpdate(Bundle callbackData) {}

        @Override
        public void onComplete() {}

        @Override
        public void onError(Bundle outState) {}
    }

    @BindView(R.id.dummy_toolbar)
    Toolbar mDummyToolbar;

    /**
     * Gets a FollowerJob on each follow toggle. No code in this class assigns it directly.
     */
    JobManagerSingleton actionDispatcher;

    @BindView(R.id.user_profile_v2_view_pager)
    ViewPager mUserViewPager;

    @BindView(R.id.parallaxContainer)
    CollapsingToolbarLayout mParallaxContainer;

    @BindView(R.id.profile_tab_layout)
    TabLayout mProfileTabLayout;

    @BindView(R.id.htab_appbar)
    AppBarLayout mAppBarLayout;

    @BindView(R.id.profile_v2_hero_layout)
    ProfileHeroShotView mHeroShotContainer;

    private Context context;
    private String userId;
    /**
     * Follow state for userId, read from the cache and flipped on each toggle. On the user's own
     * profile it stays at its last value, because refreshFollowState skips the lookup there.
     */
    private boolean following;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private UserProfile user;
    private MenuItem notificationMenuItem;
    private NotificationCountButton notificationCountButton;

    /**
     * Makes the first page get a selection notice only once, when the pager is first built.
     */
    private boolean firstLoad = true;
    /**
     * Badges from loadBadges. They are null until that call succeeds, and bindProfile copies them
     * into each loaded model.
     */
    private List<Badge> badges;
    private MenuItem followMenuItem;
    private MenuItem userImgMenuItem;
    CircularPersonView toolbarUserImage;

    private ProfileV2PagerAdapter pagerAdapter;

    /**
     * Used to defer bindProfile until after the loader callback has returned.
     */
    private Handler handler = new Handler();

    /**
     * Full header height in pixels. layoutHeroShot uses it to size the parallax container and the
     * hero view.
     */
    public int heroHeight;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserEvent event) {
        // Ignores the fragment's own posts from onOptionsItemSelected, where the flag is already
        // flipped. An event from any other sender re-reads the cached follow state and redraws the
        // icon.
        if (event.getSender() != this) {
            refreshFollowState();
            updateFollowIcon();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        setHasOptionsMenu(true);

        // The header takes 65% of the screen: a 2000 px tall screen gives 1300.
        heroHeight = (int) (UiUtils.getScreenHeight(getActivity()) * 0.65);

        // For an argument such as "a/b/user123", the last segment "user123" becomes userId.
        // Missing or blank arguments leave userId null.
        if (getArguments() != null && org.apache.commons.lang3.StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
            userId = Uri.parse(getArguments().getString("ARGS")).getLastPathSegment();
        }

        // Without an id the screen shows an error and closes the activity. The return also skips
        // the loads and the animation setup, so both animations stay null.
        if (org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        loadUserData();
        refreshFollowState();

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.abc_slide_in_bottom);
        slideInAnimation.setDuration(getResources().getInteger(R.integer.v3_animation_duration_fast));
        slideInAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);

        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_out_to_bottom);
        slideOutAnimation.setDuration(getResources().getInteger(R.integer.v3_animation_duration_fast));
        slideOutAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        // The image becomes invisible only when the slide-out ends, so it stays on screen while it
        // animates. The show and hide methods check this visibility to decide whether to animate.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarUserImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void refreshFollowState() {
        // Only another user's profile reads the cache; on the user's own profile the flag is left
        // as it was.
        if (!ImageUtils.isCurrentUserId(userId, getActivity())) {
            following = CacheManager.getInstance().isFollowing(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CountEvent count) {
        // Counts that arrive while the fragment is not added are dropped.
        if (isAdded()) {
            updateNotificationCount(count.getCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserHolder event) {
        // Turns the LinkedIn button on only when the event carries the current user with a
        // non-empty LinkedIn id; nothing here turns it off again.
        if (ImageUtils.isCurrentUserId(event.getUser().getUserId(), context)) {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(event.getUser().getLinkedInId())) {
                mHeroShotContainer.setLinkedinButtonEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_v3_fragment_view, container, false);
        ButterKnife.bind(this, view);

        // The hero view is resumed here and paused in onDestroy, so its active period follows view
        // creation and fragment destruction, not onResume and onPause.
        mHeroShotContainer.onResume();

        setTitleText(getString(R.string.app_name));

        //Update the height of the dummy toolbar based on actual height so the tablayout lines up
        mDummyToolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The tab strip's real height is only known at first draw. The dummy toolbar
                // copies it, the listener removes itself so this runs once, and then
                // layoutHeroShot uses the same height.
                CollapsingToolbarLayout.LayoutParams mParams =
                        (CollapsingToolbarLayout.LayoutParams) mDummyToolbar.getLayoutParams();
                mParams.height = mProfileTabLayout.getHeight();
                mDummyToolbar.setLayoutParams(mParams);
                mDummyToolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                layoutHeroShot();
                return true;
            }
        });

        // The offset is 0 when the bar is fully expanded and becomes more negative as it
        // collapses.
        mAppBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (layout, offset) -> onAppBarOffsetChanged(layout, offset));

        return view;
    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        onHeroScrolled((float) offset);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        mHeroShotContainer.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and rebuilt from three menu resources each time. All three items
        // start hidden, and the user's id decides which ones are shown.
        menu.clear();

        inflater.inflate(R.menu.user_img_menu_item, menu);
        // The toolbar image must exist before it can be set as the action view. It starts hidden
        // and is shown when the header scrolls away.
        createUserImageButton();
        userImgMenuItem = menu.findItem(R.id.menu_user_img);
        userImgMenuItem.setActionView(toolbarUserImage);
        userImgMenuItem.setVisible(false);

        inflater.inflate(R.menu.follow_menu_item, menu);
        followMenuItem = menu.findItem(R.id.menu_follow);
        followMenuItem.setVisible(false);

        inflater.inflate(R.menu.notification_menu_item, menu);
        notificationMenuItem = menu.findItem(R.id.menu_notification_count);
        notificationMenuItem.setVisible(false);

        // Another user's profile gets the follow item with its current icon; the user's own
        // profile gets the notification badge and a count refresh.
        if (!ImageUtils.isCurrentUserId(userId, getActivity())) {
            followMenuItem.setVisible(true);
            updateFollowIcon();
        }

        if (ImageUtils.isCurrentUserId(userId, getActivity())) {
            notificationMenuItem.setVisible(true);
            notificationCountButton = new NotificationCountButton(context);
            notificationMenuItem.setActionView(notificationCountButton);
            new NotificationsManager(getActivity()).refreshCount();
        }

        setTitleText(getString(R.string.app_name));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu item hidden once the slide-out has made the image invisible.
        if (toolbarUserImage != null && toolbarUserImage.getVisibility() == View.INVISIBLE) {
            userImgMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_follow) {
            // Following someone also opens follow recommendations; unfollowing does not.
            if (!following) {
                FollowRecommendationFragment.showForNewFollow(userId, getActivity());
            }

            // The same job is queued for both follow and unfollow. The flag then flips, and the
            // icon, metric and a UserEvent for other screens follow in that order, each using the
            // new value.
            actionDispatcher.addJob(new FollowerJob(userId));
            following = !following;
            updateFollowIcon();
            trackFollowToggle(userId, following);
            UserEvent.Poster.post(this, userId);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader, not initLoader, so each resume starts a fresh load.
        startLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the slide-out of the toolbar image when the screen goes to the background.
        hideUserImageButton();
    }

    @Override
    protected void sendViewAnalytics() {
        // IsFollowing is sent as null for the user's own profile, and as the flag for anyone else.
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier("profile")
                .withProperty("UserId", (Object) userId)
                .withProperty("IsFollowing", ImageUtils.isCurrentUserId(userId, context) ? null : Boolean.valueOf(following))
                .send();
    }

    @Override
    public Loader<ProfileV2ViewModel> onCreateLoader(int id, Bundle args) {
        // The id argument is not used, since this fragment only starts loader 202.
        return new ProfileV2Loader(context, userId);
    }

    @Override
    public void onLoadFinished(Loader<ProfileV2ViewModel> loader, ProfileV2ViewModel data) {
        // The bind is posted to the handler so it runs after the loader callback returns. The
        // fragment is checked both before posting and when the post runs, because it may be torn
        // down in between.
        if (UiUtils.isFragmentAlive(this)) {
            setTitleText(getString(R.string.app_name));
            handler.post(() -> {
                if (UiUtils.isFragmentAlive(this)) {
                    bindProfile(data);
                }
            });
        }
    }

    private void bindProfile(ProfileV2ViewModel data) {
        // A null model or status 3 is treated as a failed load. Outside offline mode this closes
        // the screen; in offline mode nothing happens.
        if (data == null || data.status == 3) {
            if (!ImageUtils.isOfflineMode(getActivity())) {
                Toast.makeText(getActivity(), R.string.unable_to_get_data, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

        } else {
            user = data.user;
            // Publishes the user to the activity-scoped UserViewModel so other components of the
            // same activity can read it.
            ViewModelProviders.of(getActivity()).get(UserViewModel.class).getUser().setValue(user);

            // Replaces the model's acquired list with the separately fetched badges, which may
            // still be null. The About tab treats null as an empty list.
            data.acquiredBadges = badges;
            setupPager(data);

            //Hero Shot
            mHeroShotContainer.setUser(data.user);

            // The toolbar image exists only after the options menu has been created.
            if (toolbarUserImage != null) {
                toolbarUserImage.setUser(data.user, 1, getScreenName());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileV2ViewModel> loader) {
    }

    private void loadUserData() {
        // A new cache fragment is made on each call. The follower and following lists are
        // requested with no receiver.
        CacheRetainFragment cache = new CacheRetainFragment();
        cache.setCallback(new NoOpFeedCallbacks());
        ApiFacade.loadUserProfile(userId, cache.getCache());
        ApiFacade.loadFollowerList(userId, (ResultReceiver) null);
        ApiFacade.loadFollowingList(userId, (ResultReceiver) null);

        loadBadges();
    }

    private void startLoader() {
        // Restarts loader 202, dropping any load in progress, and binds its result through
        // onLoadFinished.
        LoaderManager.getInstance(this).restartLoader(202, null, this);
    }

    private void updateFollowIcon() {
        if (followMenuItem != null) {
            if (following) {
                followMenuItem.setIcon(R.drawable.ic_following);
            } else {
                followMenuItem.setIcon(R.drawable.ic_follow);
            }
        }
    }

    private void updateNotificationCount(int count) {
        if (ImageUtils.isCurrentUserId(userId, context) && notificationCountButton != null) {
            notificationCountButton.setCount(count, "profile");
        }
    }

    private void createUserImageButton() {
        // Inflated without a parent because it is used as a menu action view. user may still be
        // null here, and bindProfile sets it again once data arrives.
        toolbarUserImage = (CircularPersonView) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.user_image_toolbar, null);
        toolbarUserImage.setContainerMinDimen((int) getResources().getDimension(
                R.dimen.actionbar_compat_button_width));
        toolbarUserImage.setUser(user, 1, getScreenName());
        toolbarUserImage.setShowBorder(false);
        toolbarUserImage.setOnClickListener(v -> onUserImageClicked(v));
        toolbarUserImage.setBorderColor(UiUtils.darkenColorHsv(context, 0.7f));
    }

    private void onUserImageClicked(View v) {
        mAppBarLayout.setExpanded(true, true);
        mUserViewPager.setCurrentItem(0);
    }

    private void showUserImageButton() {
        // The visibility check stops the slide-in from restarting on every offset change while the
        // image is already showing.
        if (userImgMenuItem != null && toolbarUserImage.getVisibility() != View.VISIBLE) {
            userImgMenuItem.setVisible(true);
            toolbarUserImage.setVisibility(View.VISIBLE);
            toolbarUserImage.clearAnimation();
            toolbarUserImage.startAnimation(slideInAnimation);
        }
    }

    private void hideUserImageButton() {
        // Only starts the slide-out; the animation listener makes the view invisible when it ends.
        if (userImgMenuItem != null && toolbarUserImage.getVisibility() == View.VISIBLE) {
            toolbarUserImage.clearAnimation();
            toolbarUserImage.startAnimation(slideOutAnimation);
        }
    }

    private void layoutHeroShot() {
        ViewGroup.LayoutParams mHeroShotLayoutParams = mHeroShotContainer.getLayoutParams();
        // The hero view sits above the tabs, so it gets the full height minus the tab strip: 1300
        // px with 150 px tabs gives 1150 px.
        mHeroShotLayoutParams.height = heroHeight - mProfileTabLayout.getHeight();
        mHeroShotContainer.setLayoutParams(mHeroShotLayoutParams);

        mHeroShotContainer.setBackgroundColor(UiUtils.getActionBarColor(getActivity()));

        ViewGroup.LayoutParams parallaxLayoutParams = mParallaxContainer.getLayoutParams();
        parallaxLayoutParams.height = heroHeight;
        mParallaxContainer.setLayoutParams(parallaxLayoutParams);
    }

    private void setupPager(ProfileV2ViewModel data) {
        // The pager and tabs are set up on the first bind only; later loads just pass the new
        // model to the adapter.
        if (pagerAdapter == null) {
            // Keeps up to two pages on each side of the current one alive, so nearby pages aren't
            // rebuilt while swiping.
            mUserViewPager.setOffscreenPageLimit(2);

            pagerAdapter = new ProfileV2PagerAdapter(getChildFragmentManager(), getActivity(), data);
            mUserViewPager.setAdapter(pagerAdapter);
            mUserViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    notifyPageSelected(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            mProfileTabLayout.setupWithViewPager(mUserViewPager);

            // The page listener does not fire for the page shown first, so page 0 is notified by
            // hand, once.
            if (firstLoad) {
                notifyPageSelected(0);
                firstLoad = false;
            }

        } else {
            pagerAdapter.setViewModel(data);
        }
    }

    private void notifyPageSelected(int index) {
        // Only a cached page that implements ProfileValueListener is notified; a page not created
        // yet gets nothing.
        Fragment currentFragment = pagerAdapter.getCachedFragment(index);

        if (currentFragment instanceof ProfileValueListener) {
            ((ProfileValueListener) currentFragment).onValueChanged(userId);
        }
    }

    private void onHeroScrolled(float offset) {
        // While the hero header is still visible at this offset, the toolbar image is hidden; once
        // it scrolls away, the image slides in.
        if (mHeroShotContainer.isHeaderVisible(offset)) {
            hideUserImageButton();
        } else {
            showUserImageButton();
        }
    }

    /**
     * Records the state after the toggle, as "on" or "off", with the profile's user id.
     */
    public static void trackFollowToggle(String userId, boolean newValue) {

        MetricBuilder.create()
                .withMetricType("action")
                .withProperty("View", (Object) "profile")
                .withProperty("UserId", (Object) userId)
                .withProperty("ToggledTo", (Object) (newValue ? "on" : "off"))
                .withIdentifier("followButton")
                .send();
    }

    @Override
    public String getScreenName() {
        return "profile";
    }

    private void loadBadges() {
        // On success, and only if the fragment is still alive, it stores the badges and restarts
        // the loader so the next bind includes them. No failure handling is given here.
        ApiFacade.loadCourses(userId, new ApiResponseListener<List<Badge>>() {
            @Override
            protected void onSuccess(ApiResponse<List<Badge>> response) {
                if (UiUtils.isFragmentAlive(ProfileV2Fragment.this)) {
                    badges = response.getValue();
                    startLoader();
                }
            }
        });
    }

}
