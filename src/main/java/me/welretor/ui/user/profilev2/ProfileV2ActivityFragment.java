/*
 * Shows one user's activity feed as a profile tab by reusing the activity feed fragment, with the
 * arguments holding that user's content URI. Which empty card appears depends on whether the feed
 * belongs to the current user. A strategy object picked in onCreate supplies both the card's
 * layout resource and the code that wires it, and the two empty-card overrides forward to it.
 * Value-change callbacks send two analytics events tagged with the given user id.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.UsersTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.activityfeed.ActivityFeedFragment;
import me.welretor.ui.activityfeed.holders.FeedCardEvent;
import me.welretor.ui.activityfeed.holders.UserAction;
import me.welretor.views.activityfeed.NoPostsYetAttendeeProfileEmptyCard;
import me.welretor.views.activityfeed.UserViewModel;

public class ProfileV2ActivityFragment extends ActivityFeedFragment implements ProfileValueListener {

    private ActivityEmptyStateStrategy contentStrategy;

    /**
     * Builds a fragment whose "ARGS" argument is the string form of the user's by-id URI, not the
     * raw id.
     */
    public static ProfileV2ActivityFragment findViewForItem(String userId) {
        ProfileV2ActivityFragment instance = new ProfileV2ActivityFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ARGS", UsersTable.byIdUri(userId).toString());
        instance.setArguments(bundle);

        return instance;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The strategy is chosen before super.onCreate, so anything the parent does there that
        // reaches getEmptyCardLayoutId or bindEmptyFeedCard finds the field already set.
        contentStrategy = isCurrentUserFeed() ? new CurrentUserEmptyState() : new AttendeeEmptyState();
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }


    /**
     * Records the tab being opened: an action event for the activity button and a view event, both
     * carrying the given value as UserId.
     */
    @Override
    public void onValueChanged(String value) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("profileActivityButton")
                .withProperty("UserId", (Object) value)
                .withProperty("View", (Object) "profile")
                .send();
        MetricBuilder.create()
                .withMetricType("view")
                .withProperty("UserId", (Object) value)
                .withIdentifier("about")
                .send();
    }

    @Override
    public int getEmptyCardLayoutId() {
        return contentStrategy.getLayoutRes();
    }

    @Override
    public void bindEmptyFeedCard(View emptyCard, Function2<? super View, ? super FeedCardEvent, Unit> onEmptyCardEvent) {
        contentStrategy.bindEmptyState(emptyCard, onEmptyCardEvent);
    }

    /**
     * Pairs an empty-card layout with the code that wires it. Both implementations are inner
     * classes so they can reach the fragment and its activity.
     */
    public interface ActivityEmptyStateStrategy {
        int getLayoutRes();

        void bindEmptyState(View emptyCard, Function2<? super View, ? super FeedCardEvent, Unit> onEmptyCardEvent);
    }

    public class AttendeeEmptyState implements ActivityEmptyStateStrategy {
        @Override
        public void bindEmptyState(View emptyCard, Function2<? super View, ? super FeedCardEvent, Unit> onEmptyCardEvent) {
            // Nothing is bound when the inflated card is not a NoPostsYetAttendeeProfileEmptyCard.
            // Otherwise the card observes the user from the activity-scoped UserViewModel, with
            // this fragment passed as owner.
            if (emptyCard instanceof NoPostsYetAttendeeProfileEmptyCard) {
                ((NoPostsYetAttendeeProfileEmptyCard) emptyCard).observe(
                        ViewModelProviders.of(getActivity()).get(UserViewModel.class).getUser(),
                        ProfileV2ActivityFragment.this,
                        onEmptyCardEvent);
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.no_posts_yet_attendee_profile;
        }
    }

    public class CurrentUserEmptyState implements ActivityEmptyStateStrategy {

        @Override
        public void bindEmptyState(View emptyCard, Function2<? super View, ? super FeedCardEvent, Unit> onEmptyCardEvent) {
            // Assumes the layout has a writeAPost view, since the listener is set on the result of
            // findViewById without a check.
            emptyCard.findViewById(R.id.writeAPost).setOnClickListener(view -> dispatchEmptyCardEvent(onEmptyCardEvent, emptyCard, view));
        }

        /**
         * Reports a tap as an EmptyCardEvent carrying UserAction.Empty, and passes the whole card
         * rather than the tapped button.
         */
        private void dispatchEmptyCardEvent(Function2<? super View, ? super FeedCardEvent, Unit> onEmptyCardEvent, View emptyCard, View view) {
            Unit result = onEmptyCardEvent.invoke(
                    emptyCard,
                    new FeedCardEvent.EmptyCardEvent(
                            UserAction.Empty.INSTANCE));
        }


        @Override
        public int getLayoutRes() {
            return R.layout.current_user_no_posts_yet;
        }
    }
}
