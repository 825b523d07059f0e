/*
 * Paged RecyclerView adapter for the activity feed that turns each Activity2 into a card, choosing
 * the layout and holder by the item's FeedType ordinal. It may append one extra trailing row,
 * either a loading indicator or an empty-feed card. The row count, view types and change
 * notifications all follow from loadState, and setLoadState updates it while notifying only the
 * affected row. Some cards get UI state from the ItemStateStore keyed by the item's id, and card
 * clicks reach onCardItemClickListener as FeedCardEvents.
 */
package me.welretor.ui.activityfeed.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.activityfeed.Activity2
import me.welretor.model.activityfeed.FeedType
import me.welretor.ui.activityfeed.FeedLoadState
import me.welretor.ui.activityfeed.ItemStateStore
import me.welretor.util.Logger
import me.welretor.util.applyCardTheme
import me.welretor.views.UserPostCardCommentSection

open class FeedAdapter(
        diffCallback: DiffUtil.ItemCallback<Activity2>,
        private val adapterItemStateManager: ItemStateStore,
        private val retryCallback: () -> Unit,
        private val onCardItemClickListener: (View, FeedCardEvent) -> Unit,
        private val emptyCardLayoutId: Int,
        private val showEmptyCard: Boolean,
        private val onCreateEmptyFeedCardView: (View, (View, FeedCardEvent) -> Unit) -> Unit) : PagedListAdapter<Activity2, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Null until setLoadState is first called; while it is null, neither the loading row nor the
     * empty card is shown.
     */
    private var loadState: FeedLoadState? = null
    /**
     * One instance, shared by every check-in card holder this adapter creates.
     */
    private val commentSectionState = UserPostCardCommentSection.ViewRecycler()

    /**
     * Routes the base accessor through getFeedItem, which must call super.getItem rather than
     * getItem, or the two would call each other endlessly.
     */
    override fun getItem(position: Int) = getFeedItem(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is an ordinal produced by getItemViewType, so indexing values() maps it back to
        // its FeedType; types without a dedicated layout get the unknown-card layout.
        var inflatedView = when (FeedType.values()[viewType]) {
            FeedType.LOADING -> inflater.inflate(R.layout.loading_more, parent, false)
            FeedType.EMPTY_FEED_CARD -> inflater.inflate(emptyCardLayoutId, parent, false)
            FeedType.ITEM_CHECKEDIN -> inflater.inflate(R.layout.user_post_card, parent, false)
            FeedType.PROMOTED_POST -> inflater.inflate(R.layout.promoted_post_card, parent, false)
            FeedType.POLL -> inflater.inflate(R.layout.poll_card2, parent, false)
            FeedType.UPCOMING_SESSIONS -> inflater.inflate(R.layout.activity_card_upcoming_session, parent, false)
            FeedType.SURVEYS_TO_COMPLETE -> inflater.inflate(R.layout.activity_card_survey_to_complete, parent, false)
            FeedType.RATINGS_TO_COMPLETE -> inflater.inflate(R.layout.rating_card2, parent, false)
            FeedType.REACT_VIEW -> inflater.inflate(R.layout.react_card_actvity_info_view, parent, false)
            FeedType.SATISFACTION -> inflater.inflate(R.layout.satisfaction_card_activity_info_view, parent, false)
            FeedType.USER_GROUP_JOINED -> inflater.inflate(R.layout.user_group_info_view, parent, false)
            else -> {
                Logger.logError("Unknown activity card!")
                inflater.inflate(R.layout.activity_feed_unknown_card, parent, false)
            }
        }

        // Switches on the raw ordinal again to pick the holder; any type not listed, including
        // those given the unknown layout, gets an EmptyCardHolder.
        return when (viewType) {
            FeedType.LOADING.ordinal -> LoadMoreViewHolder(inflatedView, retryCallback)
            FeedType.EMPTY_FEED_CARD.ordinal -> {
                onCreateEmptyFeedCardView.invoke(inflatedView, onCardItemClickListener)
                SimpleViewHolder(inflatedView)
            }
            FeedType.SURVEYS_TO_COMPLETE.ordinal -> SurveysToCompleteHolder(inflatedView)
            FeedType.UPCOMING_SESSIONS.ordinal -> UpcomingSessionHolder(inflatedView)
            FeedType.POLL.ordinal -> PollCardViewHolder(inflatedView, onCardItemClickListener)
            FeedType.PROMOTED_POST.ordinal -> FeedItemViewHolder(inflatedView, onCardItemClickListener)
            FeedType.REACT_VIEW.ordinal -> {
                // Only the REACT_VIEW card gets the card theme; the satisfaction and group cards
                // share the holder without it.
                inflatedView.applyCardTheme()
                ActivityInfoViewHolder(inflatedView)
            }
            FeedType.SATISFACTION.ordinal, FeedType.USER_GROUP_JOINED.ordinal -> ActivityInfoViewHolder(inflatedView)
            FeedType.RATINGS_TO_COMPLETE.ordinal -> RatingCardHolder(inflatedView, onCardItemClickListener)
            FeedType.ITEM_CHECKEDIN.ordinal -> UserPostCardViewHolder(inflatedView, commentSectionState, onCardItemClickListener)
            else -> EmptyCardHolder(inflatedView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            FeedType.LOADING.ordinal -> (holder as LoadMoreViewHolder).bindState(loadState)
            // The empty card was set up once at creation through onCreateEmptyFeedCardView, so
            // nothing is bound for each position.
            FeedType.EMPTY_FEED_CARD.ordinal -> return
            // The non-null assertions rely on getItemViewType() only returning item types for real item
            // positions.
            FeedType.SURVEYS_TO_COMPLETE.ordinal -> (holder as SurveysToCompleteHolder).bind(getFeedItem(position)!!)
            FeedType.POLL.ordinal -> {
                val item = getFeedItem(position)!!
                // State is looked up by item id, so it outlives view recycling; showResults is
                // cleared after the bind, so this bind still sees the stored value and the next
                // bind starts from false.
                val state = adapterItemStateManager.getOrCreateActivityState(item.id)
                (holder as PollCardViewHolder).bind(item.activityContext.poll, state)
                //We want to always reset this state if the view is refreshed
                state.showResults = false
            }
            FeedType.UPCOMING_SESSIONS.ordinal -> {
                val item = getFeedItem(position)!!
                (holder as UpcomingSessionHolder).bind(item.activityContext.favorite, item.activityId)
            }
            FeedType.PROMOTED_POST.ordinal -> (holder as FeedItemViewHolder).bind(getFeedItem(position)!!)
            FeedType.RATINGS_TO_COMPLETE.ordinal -> {
                val item = getFeedItem(position)!!
                val state = adapterItemStateManager.getOrCreateCounterState(item.id)
                (holder as RatingCardHolder).bind(item.activityContext.ratingsToComplete, state)
            }
            FeedType.ITEM_CHECKEDIN.ordinal -> {
                val item = getFeedItem(position)!!
                val state = adapterItemStateManager.getOrCreateFlagState(item.id)
                (holder as UserPostCardViewHolder).bind(item, state)
            }
            // These three types share ActivityInfoViewHolder; the item is passed without a
            // non-null assertion, together with a fixed tag string.
            FeedType.REACT_VIEW.ordinal, FeedType.SATISFACTION.ordinal, FeedType.USER_GROUP_JOINED.ordinal -> (holder as ActivityInfoViewHolder).infoView.bindItem(getFeedItem(position), "statusUpdate")
            else -> {
                Logger.logError("Unknown feed card!")
                return
            }
        }

    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // After the base handling, any holder that implements FeedCallback gets onAction when its
        // view returns to the pool.
        if (holder is FeedCallback) {
            holder.onAction()
        }
    }

    fun getFeedItem(position: Int): Activity2? {
        return super.getItem(position)
    }

    override fun getItemCount(): Int {
        // Paged items plus at most one trailing row; for example, 5 items while RUNNING gives 6.
        return super.getItemCount() + getExtraItemCount()
    }

    // One trailing row for either the loading indicator or the empty-feed card
    private fun getExtraItemCount(): Int {
        // The two cases never overlap: the empty card needs SUCCESS_EMPTY, which isLoading
        // excludes.
        return if (shouldShowEmptyCard() || isLoading()) 1 else 0
    }

    /**
     * The card needs all three conditions: the SUCCESS_EMPTY state, zero paged items and
     * showEmptyCard; if any item is present, the card is not shown.
     */
    private fun shouldShowEmptyCard(): Boolean {
        return FeedLoadState.SUCCESS_EMPTY == loadState
                && super.getItemCount() == 0 && showEmptyCard
    }

    override fun getItemViewType(position: Int): Int {
        val type = when {
            // Only the last position can be the extra row, and itemCount includes it; with 5 items
            // and RUNNING, position 5 is LOADING and positions 0 to 4 come from the items.
            isLoading() && position == itemCount - 1 -> FeedType.LOADING.ordinal
            shouldShowEmptyCard() && position == itemCount - 1 -> FeedType.EMPTY_FEED_CARD.ordinal
            else -> getFeedItem(position)!!.type.ordinal
        }
        return type
    }

    private fun isLoading(): Boolean {
        // RUNNING and FAILED both count as loading, so a failed load keeps the trailing row, which
        // is bound with the current state and given retryCallback.
        return loadState !=null && loadState!= FeedLoadState.SUCCESS
                && loadState != FeedLoadState.SUCCESS_EMPTY
    }

    /**
     * Records which extra rows were shown before and after the change, then notifies only the
     * differences.
     */
    fun setLoadState(newState: FeedLoadState?) {
        val previousState = loadState
        val hadLoading = isLoading()
        val hadEmptyCard = shouldShowEmptyCard()
        loadState = newState
        val hasLoading = isLoading()
        val hasEmptyCard = shouldShowEmptyCard()
        if (hasEmptyCard != hadEmptyCard) {
            val itemCount = super.getItemCount()
            // The empty card exists only when there are no paged items, so it sits at position 0;
            // for example, SUCCESS_EMPTY arriving with 0 items inserts row 0.
            if (hadEmptyCard) notifyItemRemoved(0) else if (itemCount == 0) notifyItemInserted(0)
        }
        if (hadLoading != hasLoading) {
            val itemCount = super.getItemCount()
            // The loading row sits just after the paged items: with 5 items, RUNNING to SUCCESS
            // removes row 5, and SUCCESS to RUNNING inserts row 5.
            if (hadLoading) notifyItemRemoved(itemCount) else notifyItemInserted(itemCount)
        } else if (hasLoading && previousState != newState) {
            // The row stays but its state changed; for example, RUNNING to FAILED with 5 items
            // rebinds row 5 so it reflects the new state.
            notifyItemChanged(getItemCount() - 1)
        }
    }
}
