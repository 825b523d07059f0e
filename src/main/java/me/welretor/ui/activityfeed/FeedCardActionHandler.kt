/*
 * Routes taps on activity feed cards to navigation, background jobs, API calls and analytics for
 * ActivityFeedFragment. Each FeedCardListener callback switches on the event's type and does one
 * of three things: starts an activity, shows a dialog, or changes per-item state in the view
 * model's itemStateStore. Whenever that state changes, the card is redrawn by looking up its
 * adapter position from the view and notifying the adapter. Poll votes take two steps. The item is
 * marked submitted and redrawn at once. ActivityItemRequestCallback then clears the flag and
 * records the result when the API answers, reaching the fragment and card only through weak
 * references.
 */
package me.welretor.ui.activityfeed

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.birbit.android.jobqueue.AsyncAddCallback
import java.lang.ref.WeakReference
import me.welretor.WelreTorApplication
import me.welretor.analytics.MetricBuilder
import me.welretor.api.ApiFacade
import me.welretor.api.callback.ApiResponseListener
import me.welretor.api.impl.deeplink.DeepLinkRouter
import me.welretor.api.impl.request.ApiResponse
import me.welretor.api.services.StatusCodeError
import me.welretor.cache.CacheManager
import me.welretor.common.RequestPresenter
import me.welretor.events.UserEvent
import me.welretor.jobs.FollowerJob
import me.welretor.jobs.JobManagerSingleton
import me.welretor.jobs.LikeJob
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.CheckinComment
import me.welretor.model.ExtensionStatus
import me.welretor.model.Poll
import me.welretor.model.activityfeed.Activity2
import me.welretor.model.getStatus
import me.welretor.ui.activityfeed.holders.FeedAction
import me.welretor.ui.activityfeed.holders.FeedCardEvent
import me.welretor.ui.activityfeed.holders.FeedCardListener
import me.welretor.ui.activityfeed.holders.FeedEvent
import me.welretor.ui.activityfeed.holders.PollEvent
import me.welretor.ui.activityfeed.holders.UserAction
import me.welretor.ui.channels.MessagingActivity
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity
import me.welretor.ui.dialog.CommentOptionsDialogFragment
import me.welretor.ui.dialog.RatingDialogFragment
import me.welretor.ui.image.GalleryImageFragmentActivity
import me.welretor.ui.phone.CheckinCommentsFragmentActivity
import me.welretor.ui.phone.ItemDetailsFragmentActivity
import me.welretor.ui.phone.ProfileDisplayFragmentActivity
import me.welretor.ui.phone.UsersFragmentActivity
import me.welretor.ui.poll.PollFragmentActivity
import me.welretor.ui.requestmeeting.RequestMeetingActivity
import me.welretor.ui.user.profilev2.ProfileHeroShotView
import me.welretor.ui.user.profilev2.ProfileV2Fragment
import me.welretor.ui.util.FeedUtils
import me.welretor.util.SocialAnalytics

/**
 * Keeps no card state of its own. Everything it changes lives in the fragment's view model store,
 * and every action goes through the fragment for context, activity, fragment managers and the
 * adapter.
 */
class FeedCardActionHandler(private val fragment: ActivityFeedFragment) : FeedCardListener {

    /**
     * A getter, not a stored field: it re-reads fragment.viewModel on every access, so each tap or
     * late callback uses whatever store the view model holds at that moment.
     */
    private val itemStateStore get() = fragment.viewModel.itemStateStore

    override fun onEmptyCardEvent(
        cardView: View,
        event: FeedCardEvent.EmptyCardEvent
    ) {
        // Direct messages and follows are handled here; the Empty action is handed back to the
        // fragment.
        when (val action = event.type) {
            is UserAction.Empty -> fragment.onEmptyAction()
            is UserAction.DirectMessage -> {
                // A direct message is only started while the fragment is added; otherwise the tap
                // is ignored.
                if (fragment.isAdded) {
                    val intent = MessagingActivity.newIntent(
                        WelreTorApplication.getInstance(),
                        "",
                        0,
                        action.user
                    )
                    fragment.startActivity(intent)
                    // Tracking runs only inside the isAdded branch, so it is recorded only when
                    // the message screen was actually launched.
                    ProfileHeroShotView.trackMessageClick(action.user.userId)
                }
            }
            is UserAction.Follow -> {
                val userId = action.user.userId
                // The follow change runs as a queued background job. UserEvent is posted only once
                // the job has been added, carrying this handler and the user id. The follow-toggle
                // tracking below does not wait for the job.
                JobManagerSingleton.getInstance(fragment.context)
                    .addJobInBackground(
                        FollowerJob(userId),
                        object : AsyncAddCallback {
                            override fun onAdded() {
                                UserEvent.post(this@FeedCardActionHandler, userId)
                            }
                        })
                ProfileV2Fragment.trackFollowToggle(userId, action.isFollowing)
            }
        }
    }

    override fun onPollCardEvent(
        cardView: View,
        event: FeedCardEvent.PollCardEvent,
        feedItem: Activity2
    ) {
        when (val pollEvent: PollEvent = event.type) {
            is PollEvent.VoteEvent -> submitOffer(cardView, feedItem.id, pollEvent)
            is PollEvent.PollOptionSelection -> toggleRating(cardView, feedItem.id, pollEvent)
            is PollEvent.PollEmpty -> {
                val poll = feedItem.activityContext.poll
                // A PollEmpty tap shows results only when the poll is closed, or ongoing with
                // answered set. Not-started polls and unanswered ongoing polls ignore the tap.
                when (val status = poll.getStatus()) {
                    is ExtensionStatus.NotStarted -> Unit
                    is ExtensionStatus.OnGoing -> if (status.answered) {
                        showPollResults(poll)
                    }
                    is ExtensionStatus.Closed -> {
                        showPollResults(poll)
                    }
                }
            }
        }
    }

    private fun showPollResults(poll: Poll) {
        // The metric is sent before the results screen starts, so it is logged even if the launch
        // does not happen.
        MetricBuilder.create().withMetricType("action")
            .withIdentifier("viewPollResultsButton")
            .withProperty("View", "item")
            .withProperty("PollId", poll.id)
            .send()
        val intent =
            PollFragmentActivity.newIntentForPoll(fragment.activity, poll)
        fragment.startActivity(intent)
    }

    private fun submitOffer(view: View, itemId: String, vote: PollEvent.VoteEvent) {
        // The item is marked in flight and redrawn before the request, so the card can show the
        // pending vote immediately. ActivityItemRequestCallback resets this flag on success, API
        // error and no connection.
        itemStateStore.getOrCreateActivityState(itemId).submitted = true
        notifyActivityFeedItemChanged(view)

        // The callback gets the redraw function so it can refresh the card after the response
        // using the same position lookup.
        ApiFacade.sendMessage(
            vote.optionId,
            vote.pollId,
            ActivityItemRequestCallback(
                fragment,
                view,
                itemId,
                vote,
                this::notifyActivityFeedItemChanged
            )
        )
    }

    private fun toggleRating(
        view: View,
        itemId: String,
        selection: PollEvent.PollOptionSelection
    ) {
        val pollItem = itemStateStore.getOrCreateActivityState(itemId)
        // Tapping the already selected option clears it to -1; any other option replaces it. For
        // example, with selectedIndex 2, tapping 2 gives -1 and tapping 1 gives 1.
        if (pollItem.selectedIndex == selection.selectedOptionIndex) {
            pollItem.selectedIndex = -1
        } else {
            pollItem.selectedIndex = selection.selectedOptionIndex
        }
        notifyActivityFeedItemChanged(view)
    }

    override fun onRetryEvent(cardView: View, event: FeedCardEvent.RetryEvent, feedItem: Activity2) {
        // Expects at least one call to action and only ever uses the first.
        val callToAction = feedItem.callToAction[0]
        val route = callToAction.route

        // The item id is the part of the route after the slash
        var itemId: String? = null
        if (route != null && route.isNotEmpty()) {
            // For route "x/42", the index is 1 and itemId is "42". A route without a slash gives
            // index -1, so substring(0) returns the whole route.
            val index = route.indexOf("/")
            itemId = route.substring(index + 1)
        }
        // Only promoted items with a non-empty parsed id open the meeting request screen.
        // Everything else goes through the deep link router with tracking and the title extra,
        // including a route like "x/", which yields "".
        if (feedItem.isPromotedActivity && itemId != null && itemId.isNotEmpty()) {
            val intent = RequestMeetingActivity.createIntent(
                fragment.context, null, itemId, null, null, null,
                RequestMeetingActivity.CallingSource.EXHIBITOR_PROFILE
            )
            fragment.startActivity(intent)
        } else {
            val intent = DeepLinkRouter.createIntent(
                callToAction.route,
                fragment.context,
                feedItem.activityId
            )
            trackFeedItemAction(feedItem)
            intent.putExtra("TITLE", callToAction.title)
            fragment.startActivity(intent)
        }
    }

    private fun trackFeedItemAction(feedItem: Activity2) {
        val builder = MetricBuilder.create()
        builder.withMetricType("action")
        // Both branches log the same activityId, but under a different identifier and property
        // name depending on whether the item is promoted.
        if (feedItem.isPromotedActivity) {
            builder.withIdentifier("targetedOffer")
                .withProperty("OfferId", feedItem.activityId)
        } else {
            builder.withIdentifier("promotedPost")
                .withProperty("ActivityId", feedItem.activityId)
        }
        builder.send()
    }

    override fun onRatingCardEvent(
        cardView: View,
        event: FeedCardEvent.RatingCardEvent,
        feedItem: Activity2
    ) {
        when (val action = event.type) {
            is FeedAction.RateEvent -> {
                // Counter state is keyed by the feed item id, while the request and the cached
                // rating use the ratings-to-complete item id. The tapped rating is shown at once.
                // When the request calls back, it is replaced by the cached rating for that item
                // (0 if none is cached) and editing is enabled.
                val ratingItem = itemStateStore.getOrCreateCounterState(feedItem.id)
                val itemId = feedItem.activityContext.ratingsToComplete.itemId
                val rating = action.rating
                ratingItem.ratingProgress = rating
                notifyActivityFeedItemChanged(cardView)
                RequestPresenter(fragment.context, ActivityFeedFragment.WeakAddedCallback {
                    // Posting to the main looper keeps the state change and the adapter
                    // notification on the UI thread, whatever thread the callback arrives on.
                    Handler(Looper.getMainLooper()).post {
                        ratingItem.ratingProgress =
                            CacheManager.getInstance().getRating(itemId)?.rating ?: 0
                        ratingItem.allowEdit = true
                        notifyActivityFeedItemChanged(cardView)
                    }
                }).loadPage(itemId, rating)
            }
            is FeedAction.Like -> {
                val ratingDialog = RatingDialogFragment.newInstance(feedItem)
                // The dialog's callback only redraws the card; the rating itself is handled by the
                // dialog.
                ratingDialog.setCallback(ActivityFeedFragment.WeakAddedCallback {
                    Handler(Looper.getMainLooper()).post {
                        notifyActivityFeedItemChanged(cardView)
                    }
                })
                // Shown with the fragment's own manager. The comment options dialog below uses the
                // child fragment manager instead.
                ratingDialog.show(
                    fragment.fragmentManager!!,
                    "RatingDialogFragment"
                )
            }
            is FeedAction.Share -> {
                // Share passes the activity id along with the item id. Comment and Dismiss below
                // use the overload without it.
                val itemId = feedItem.activityContext.ratingsToComplete.itemId
                val intent = ItemDetailsFragmentActivity.newIntent(
                    fragment.activity, itemId, feedItem.activityId
                )
                fragment.startActivity(intent)
            }
            is FeedAction.Comment, FeedAction.Dismiss -> {
                val itemId = feedItem.activityContext.ratingsToComplete.itemId
                val intent = ItemDetailsFragmentActivity.newIntent(
                    itemId,
                    fragment.activity
                )
                fragment.startActivity(intent)
            }
        }

    }

    override fun onUserPostCardEvent(
        cardView: View,
        event: FeedCardEvent.UserPostCardEvent,
        feedItem: Activity2
    ) {
        when (val action = event.type) {
            is FeedEvent.SourceUserClickEvent -> {
                // Both source clicks log the source's userId. The profile click opens the profile
                // by source.id and also passes the feed item id.
                logActivityView(feedItem.source.userId)
                val intent = ProfileDisplayFragmentActivity.newIntent(
                    feedItem.source.userId,
                    fragment.context
                )
                fragment.startActivity(intent)
            }
            is FeedEvent.SourceProfileClickEvent -> {
                logActivityView(feedItem.source.userId)
                val intent = ProfileDisplayFragmentActivity.newIntent(
                    feedItem.source.id,
                    fragment.context,
                    feedItem.id
                )
                fragment.startActivity(intent)
            }
            is FeedEvent.FeedItemClickEvent -> {
                val context: Context = fragment.context!!
                val intent: Intent = FeedUtils.createFeedItemIntent(context, feedItem)
                fragment.startActivity(intent)

            }
            is FeedEvent.LikesClickEvent -> {
                // distinct lists a user who liked more than once only once. For example, likes by
                // u1, u2 and u1 give [u1, u2].
                val userIds = feedItem.likes.map { it.user.userId }.distinct()
                val intent: Intent = UsersFragmentActivity.newIntent(
                    fragment.context,
                    userIds
                )
                fragment.startActivity(intent)
            }
            is FeedEvent.CommentsClickEvent, is FeedEvent.CommentCountClickEvent, is FeedEvent.CardBodyClickEvent, is FeedEvent.MoreCommentsClickEvent -> {
                val intent = CheckinCommentsFragmentActivity.newIntent(
                    fragment.activity,
                    feedItem,
                    feedItem.activityId,
                    feedItem.activityGroupId,
                    false
                )
                fragment.startActivity(intent)
            }
            is FeedEvent.CommentClickEvent -> {
                // Shown under the child fragment manager so the dialog belongs to this fragment.
                CommentOptionsDialogFragment.newInstance(
                    action.comment,
                    feedItem.activityId,
                    feedItem
                )
                    .show(
                        fragment.childFragmentManager,
                        "CommmentDialogFragment"
                    )
            }
            is FeedEvent.ImageClickEvent -> {
                val intent = GalleryImageFragmentActivity.newIntent(
                    fragment.activity,
                    action.url,
                    feedItem
                )
                fragment.startActivity(intent)
                // Applied right after startActivity so the fade replaces the default transition
                // for this launch.
                fragment.activity!!.overridePendingTransition(
                    R.anim.fast_fade_in,
                    R.anim.fast_fade_out
                )
            }
            is FeedEvent.LikeClickEvent -> {
                // The new state is the opposite of the cached one, which LikeJob then records; it is
                // what gets logged, so analytics match what the card shows.
                val liked = !CacheManager.getInstance().isLiked(feedItem)
                // The redraw is posted to the recycler view once the job is queued, so it runs on
                // the UI thread. If the recycler view is gone, nothing is redrawn. The analytics
                // call below runs at once, without waiting for the job.
                JobManagerSingleton.getInstance(fragment.context)
                    .addJobInBackground(LikeJob(feedItem), object : AsyncAddCallback {
                        override fun onAdded() {
                            fragment.recyclerView?.post {
                                notifyActivityFeedItemChanged(cardView)
                            }
                        }
                    })
                SocialAnalytics.logLikeToggle(
                    fragment.context!!,
                    liked,
                    feedItem
                )
            }
            is FeedEvent.WriteCommentEvent -> {
                // Inline commenting is left to the fragment, which receives the card and the
                // offset used to scroll the input into view.
                fragment.startInlineCommenting(
                    cardView,
                    feedItem,
                    action.scrollToFocusOffset
                )
            }
            is FeedEvent.CommentProfileImageEvent -> {
                // A profile image tap and a user name tap on a comment lead to the same profile
                // screen.
                showCommentAuthorProfile(action.comment)
            }
            is FeedEvent.CommentUserNameClickEvent -> {
                showCommentAuthorProfile(action.comment)
            }
        }

    }

    private fun showCommentAuthorProfile(comment: CheckinComment) {
        // Comment authors are identified by user.id, both for logging and for the profile intent,
        // not by a userId field.
        logActivityView(comment.user.id)
        val intent = ProfileDisplayFragmentActivity.newIntent(
            comment.user.id,
            fragment.context
        )
        fragment.startActivity(intent)
    }

    private fun logActivityView(userId: String) {
        // Every profile-opening path in this class logs under the same "activities" source.
        SocialAnalytics.logProfileButtonClick("activities", userId)
    }

    private fun notifyActivityFeedItemChanged(view: View) {
        // Looks up the card's current position from the layout manager rather than caching it,
        // since items can move while a job or request is pending. A null recycler view or layout
        // manager skips the redraw. A view that is no longer laid out can report NO_POSITION,
        // which is never passed to the adapter.
        fragment.recyclerView?.layoutManager?.getPosition(view)?.let { position ->
            if (position != RecyclerView.NO_POSITION) {
                fragment.activityFeedAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Handles the vote request's outcome. Every path ends by clearing submitted and redrawing the
     * card if it still exists.
     */
    private class ActivityItemRequestCallback(
        fragment: ActivityFeedFragment,
        card: View,
        private val id: String,
        private val event: PollEvent.VoteEvent,
        private val notifyActivityFeedItemChanged: (View) -> Unit
    ) : ApiResponseListener<Any>() {
        /**
         * Weak references let a pending request run without holding the fragment or the card view.
         * Each handler checks them and does only the work that does not need them when they are
         * gone.
         */
        private val fragmentRef: WeakReference<ActivityFeedFragment> =
            WeakReference(fragment)
        private val cardRef: WeakReference<View> = WeakReference(card)

        override fun onSuccess(response: ApiResponse<Any>) {
            // The answer is cached before the fragment check, so it is recorded even if the
            // fragment has gone by the time the response arrives.
            CacheManager.getInstance()
                .setPollAnswer(event.pollId, event.optionId)
            val fragment = fragmentRef.get()
            if (fragment != null) {
                ConfirmationCardFragmentActivity.start(
                    response.getConfirmation(),
                    fragment.activity
                )
                val pollItem = fragment.viewModel.itemStateStore.getOrCreateActivityState(id)
                pollItem.submitted = false
                // The vote is added locally instead of reloading the poll. An option with 4 of 10
                // votes becomes 5 of 11.
                pollItem.votedOption = VotedPollOption(
                    event.optionId,
                    event.optionVoteCount + 1,
                    event.totalVotesCount + 1
                )
                // Results are shown and voting re-enabled only while the card view is still
                // referenced. Otherwise the stored state keeps only the vote and the cleared flag.
                cardRef.get()?.let { card ->
                    pollItem.showResults = true
                    pollItem.voteEnabled = true
                    notifyActivityFeedItemChanged(card)
                }

            }
        }

        override fun onApiError(e: StatusCodeError) {
            // The base handler runs first. Then the pending flag is cleared so the card leaves its
            // in-flight state, with no vote recorded.
            super.onApiError(e)
            val fragment = fragmentRef.get() ?: return
            fragment.viewModel.itemStateStore.getOrCreateActivityState(id).submitted =
                false
            cardRef.get()?.let {
                notifyActivityFeedItemChanged(it)
            }
        }

        override fun onNoConnection(e: StatusCodeError) {
            // Same recovery as an API error: the base handler runs, the pending flag is cleared,
            // and the card is redrawn if still present.
            super.onNoConnection(e)
            val fragment = fragmentRef.get() ?: return
            fragment.viewModel.itemStateStore.getOrCreateActivityState(id).submitted =
                false
            cardRef.get()?.let {
                notifyActivityFeedItemChanged(it)
            }
        }
    }
}
