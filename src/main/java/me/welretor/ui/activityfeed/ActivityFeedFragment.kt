package me.welretor.ui.activityfeed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.birbit.android.jobqueue.AsyncAddCallback
import me.welretor.AppPreferences
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.Item
import me.welretor.model.activityfeed.Activity2
import me.welretor.ui.BaseFragment
import me.welretor.ui.UpdateFragmentActivity
import me.welretor.ui.activityfeed.holders.FeedAdapter
import me.welretor.ui.activityfeed.holders.FeedCardEvent
import me.welretor.ui.activityfeed.holders.UserAction
import me.welretor.ui.activityfeed.inline_comment.ActivityFeedLinearLayoutManager
import me.welretor.ui.activityfeed.inline_comment.InlineCommentComponent

/**
 * The activity feed: a paged list of feed cards, pulled down to refresh, with inline commenting on
 * posts. The "ARGS" argument picks the feed: a user row URI gives that user's feed, an item row
 * URI that item's feed, anything else the event's feed; a "hashtag" argument gives the feed of that
 * hashtag. Subclasses choose the card shown while the feed is empty.
 */
open class ActivityFeedFragment : BaseFragment() {

    /**
     * DEFAULT is the event's feed and carries no info.
     */
    enum class FeedType {
        DEFAULT,
        USER,
        ITEM,
        HASH_TAG
    }

    /**
     * Runs the action once the job it was given with has been added to the job queue.
     */
    class WeakAddedCallback(private val action: () -> Unit) : AsyncAddCallback {
        override fun onAdded() {
            action()
        }
    }

    lateinit var viewModel: ActivityFeedViewModel
        private set
    lateinit var activityFeedAdapter: FeedAdapter
        private set
    var recyclerView: RecyclerView? = null
        private set

    private var swipeRefresh: SwipeRefreshLayout? = null
    private var layoutManager: ActivityFeedLinearLayoutManager? = null
    private var inlineCommentComponent: InlineCommentComponent? = null
    private lateinit var feedTypeInfo: FeedTypeInfo
    private lateinit var actionHandler: FeedCardActionHandler
    private var itemName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the view is built, because onViewCreated observes the feed with it.
        feedTypeInfo = readFeedTypeInfo()
        // Scoped to this fragment, so it outlives a configuration change.
        viewModel = ViewModelProviders.of(this).get(ActivityFeedViewModel::class.java)
        viewModel.observeLifecycle(this)
        actionHandler = FeedCardActionHandler(this)
        // The adapter lives as long as the fragment and is attached again to each new view.
        activityFeedAdapter = FeedAdapter(
            DIFF_CALLBACK,
            viewModel.itemStateStore,
            { viewModel.retryLoad() },
            { view, event -> onCardEvent(view, event) },
            getEmptyCardLayoutId(),
            true,
            { view, onEvent -> bindEmptyFeedCard(view, onEvent) }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_feed_fragment, container, false)

        val manager = ActivityFeedLinearLayoutManager(inflater.context)
        layoutManager = manager
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = manager
            adapter = activityFeedAdapter
            // setItemName may run before the view exists, so the stored name is applied here.
            contentDescription = itemName
        }
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.activity_feed_swipe_refresh).apply {
            // The spinner is cleared by the state observer once loading stops.
            setOnRefreshListener { viewModel.refresh() }
        }

        val component = InlineCommentComponent(
            inflater.context,
            childFragmentManager,
            viewModel.inlineCommentHelper
        ) { activityId -> onCommentJobAdded(activityId) }
        component.bind(view.findViewById(R.id.inline_comment_component), this)
        inlineCommentComponent = component
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view's lifecycle so a recreated view does not leave an observer on the
        // old one.
        viewModel.observeFeedItems(feedTypeInfo, false).observe(viewLifecycleOwner, Observer { feedItems ->
            if (feedItems != null) {
                // The first new item is brought into view, once the list is committed, when new
                // posts arrived at the top.
                activityFeedAdapter.submitList(feedItems.items) {
                    if (feedItems.firstNewItemPos == 0) {
                        layoutManager?.smoothScrollToStart()
                    }
                }
                // Runs without waiting for the commit, so the adapter may still hold the old list.
                onFeedUpdated()
            }
        })
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            activityFeedAdapter.setLoadState(state)
            // Any state but RUNNING, success or failure, ends the pull-to-refresh spinner.
            if (state != FeedLoadState.RUNNING) {
                swipeRefresh?.isRefreshing = false
            }
        })
    }

    override fun onDestroyView() {
        // The fragment outlives its view; the methods below return early while these are null.
        recyclerView = null
        swipeRefresh = null
        layoutManager = null
        inlineCommentComponent = null
        super.onDestroyView()
    }

    /**
     * Called each time the list got new items from the feed.
     */
    open fun onFeedUpdated() {
    }

    /**
     * The layout of the card shown in place of the list while the feed is empty.
     */
    open fun getEmptyCardLayoutId(): Int {
        return R.layout.current_user_no_posts_yet
    }

    /**
     * Sets up the empty-feed card; its taps go to onEmptyCardEvent. By default its "write a post"
     * button opens the post screen.
     */
    open fun bindEmptyFeedCard(emptyCard: View, onEmptyCardEvent: (View, FeedCardEvent) -> Unit) {
        emptyCard.findViewById<View>(R.id.writeAPost)?.setOnClickListener {
            onEmptyCardEvent(emptyCard, FeedCardEvent.EmptyCardEvent(UserAction.Empty))
        }
    }

    /**
     * The name of what the feed is about (e.g. an item's name); it labels the list for
     * accessibility.
     */
    fun setItemName(name: String) {
        itemName = name
        recyclerView?.contentDescription = name
    }

    /**
     * Whether this is the feed of the signed-in user. Reads the arguments, so it can be asked
     * before onCreate.
     */
    fun isCurrentUserFeed(): Boolean {
        val info = readFeedTypeInfo()
        // A feed with no user id never counts as the current user's.
        return info.type == FeedType.USER && info.info != null &&
                info.info == AppPreferences.getUserId(context)
    }

    /**
     * The empty card's "write a post": opens the post screen, for the item when this is an item's
     * feed.
     */
    fun onEmptyAction() {
        // Does nothing when the fragment is detached.
        val context = context ?: return
        val intent = if (feedTypeInfo.type == FeedType.ITEM && feedTypeInfo.info != null) {
            UpdateFragmentActivity.createIntentForItemId(context, feedTypeInfo.info)
        } else {
            // The cast picks the Item overload.
            UpdateFragmentActivity.createIntent(context, null as Item?)
        }
        startActivity(intent)
    }

    /**
     * Opens the comment sheet for the post and scrolls the card so that the point
     * scrollToFocusOffset above its bottom stays in view above the sheet.
     */
    fun startInlineCommenting(cardView: View, feedItem: Activity2, scrollToFocusOffset: Int) {
        val component = inlineCommentComponent ?: return
        val list = recyclerView ?: return
        component.show(feedItem)
        // Posted so the sheet has been laid out and its height is known; a 600 px sheet, a 400 px
        // card and a focus offset of 100 give 900.
        list.post {
            val position = list.getChildAdapterPosition(cardView)
            // The card may have left the list before the post ran.
            if (position != RecyclerView.NO_POSITION) {
                val sheetHeight = component.commentGroupContainer.height
                layoutManager?.smoothScrollToPositionWithOffset(
                    position,
                    sheetHeight + cardView.height - scrollToFocusOffset
                )
            }
        }
    }

    /**
     * A comment was queued for the activity: its card expands its comments when it is redrawn.
     */
    private fun onCommentJobAdded(activityId: String) {
        val list = recyclerView ?: return
        // Posted so the adapter is touched on the UI thread.
        list.post {
            // Every item with this activity id is expanded, not just the first; a null list has no
            // positions.
            for (position in 0 until (activityFeedAdapter.currentList?.size ?: 0)) {
                val item = activityFeedAdapter.getFeedItem(position) ?: continue
                if (item.activityId == activityId) {
                    // Kept by item id in the store, so the state survives rebinding.
                    viewModel.itemStateStore.getOrCreateFlagState(item.id).expanded = true
                    activityFeedAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    private fun onCardEvent(view: View, event: FeedCardEvent) {
        // Handled before the position lookup because it needs no feed item.
        if (event is FeedCardEvent.EmptyCardEvent) {
            actionHandler.onEmptyCardEvent(view, event)
            return
        }
        val position = recyclerView?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
        // Events from a card that is detached or being moved are dropped.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val feedItem = activityFeedAdapter.getFeedItem(position) ?: return
        when (event) {
            is FeedCardEvent.UserPostCardEvent -> actionHandler.onUserPostCardEvent(view, event, feedItem)
            is FeedCardEvent.PollCardEvent -> actionHandler.onPollCardEvent(view, event, feedItem)
            is FeedCardEvent.RatingCardEvent -> actionHandler.onRatingCardEvent(view, event, feedItem)
            is FeedCardEvent.RetryEvent -> actionHandler.onRetryEvent(view, event, feedItem)
            is FeedCardEvent.EmptyCardEvent -> Unit
        }
    }

    private fun readFeedTypeInfo(): FeedTypeInfo {
        val args = arguments
        val hashtag = args?.getString(ARG_HASHTAG)
        // A hashtag wins over the ARGS URI.
        if (!hashtag.isNullOrBlank()) {
            return FeedTypeInfo(FeedType.HASH_TAG, hashtag)
        }
        val uriString = args?.getString("ARGS")
        if (!uriString.isNullOrBlank()) {
            val segments = Uri.parse(uriString).pathSegments
            // A path of /user/42 gives a USER feed for "42"; the last segment is taken, so
            // /item/7/x gives "x".
            if (segments.size >= 2) {
                when (segments[0]) {
                    "user" -> return FeedTypeInfo(FeedType.USER, segments[segments.size - 1])
                    "item" -> return FeedTypeInfo(FeedType.ITEM, segments[segments.size - 1])
                }
            }
        }
        // Fewer than two segments or any other first segment falls back to the event's feed.
        return FeedTypeInfo(FeedType.DEFAULT, null)
    }

    companion object {
        /** Argument holding the hashtag whose feed is shown. */
        const val ARG_HASHTAG = "hashtag"

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Activity2>() {
            override fun areItemsTheSame(oldItem: Activity2, newItem: Activity2): Boolean {
                // Same card when the ids match, even if its contents changed.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Activity2, newItem: Activity2): Boolean {
                // Only the updated time and the comment and like counts are compared; other
                // changes with the same updated time do not rebind.
                return oldItem.updated == newItem.updated &&
                        oldItem.comments?.size == newItem.comments?.size &&
                        oldItem.likes?.size == newItem.likes?.size
            }
        }
    }
}
