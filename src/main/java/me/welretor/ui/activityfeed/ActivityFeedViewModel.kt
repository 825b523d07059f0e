/*
 * Drives a paged activity feed whose rows come from a content provider through a paging data
 * source factory, while three FeedLoader instances fetch feed data. The boundary callback loads
 * when the list is empty or its end is reached. The manual refresher runs on refresh(), and the
 * periodic refresher repeats every 45 seconds while the lifecycle is started. Successful loads and
 * provider changes invalidate the current data source so paging rebuilds the list, and
 * mutableState reports running, empty or failed. observeFeedItems must run first, because it sets
 * feedTypeInfo and the factory that refresh, invalidateFeed and the periodic runnable depend on.
 */
package me.welretor.ui.activityfeed

import android.app.Application
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import java.util.Date
import kotlin.math.max
import me.welretor.AppPreferences
import me.welretor.db.dao.DatabaseHelper
import me.welretor.db.provider.ActivityGroupTable
import me.welretor.db.provider.ActivityTable
import me.welretor.db.provider.ItemRatingsTable
import me.welretor.logging.SentryLogger
import me.welretor.model.activityfeed.Activity2
import me.welretor.ui.activityfeed.ActivityFeedFragment.FeedType
import me.welretor.ui.activityfeed.inline_comment.suggestions.SuggestionsLiveData
import me.welretor.util.CoroutineViewModel
import me.welretor.util.Logger

class ActivityFeedViewModel(application: Application) : CoroutineViewModel(application),
    LifecycleObserver {
    companion object {
        /**
         * DEFAULT and USER feeds watch the whole activity table. Hash tag and item feeds watch a
         * group URI built from the info field.
         */
        private fun uriFor(feedTypeInfo: FeedTypeInfo): Uri = when (feedTypeInfo.type) {
            FeedType.DEFAULT, FeedType.USER -> ActivityTable.CONTENT_URI
            FeedType.HASH_TAG, FeedType.ITEM -> ActivityGroupTable.userUri(feedTypeInfo.info)
        }
    }

    private var boundaryCallback: FeedBoundaryCallback? = null
    private var feedTypeInfo: FeedTypeInfo? = null
    private lateinit var feedItemsDataSourceFactory: ActivityFeedDataSourceFactory
    private var feedItems: LiveData<FeedItems>? = null
    /**
     * Set by each periodic result and cleared by refresh or a periodic failure. toFeedItems uses
     * it to compute firstNewItemPos.
     */
    private var firstNewItem: FirstNewItem? = null
    val inlineCommentHelper = SuggestionsLiveData(this)
    private var loading = false
    /**
     * Set when a manual refresh returns items, and consumed by the next toFeedItems call.
     */
    private var refreshed = false
    /**
     * The no-argument Handler binds to the constructing thread's looper. Content observer
     * callbacks and the periodic runnable both run there.
     */
    private val handler = Handler()

    private val mutableState = MutableLiveData<FeedLoadState>().apply {
        value = FeedLoadState.RUNNING
    }

    val state: LiveData<FeedLoadState>
        get() = mutableState

    val itemStateStore = ItemStateStore()

    var visible = false

    var subscriptionsApplied = false

    private val contentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            Logger.debug("ActivityFeedViewModel", "content observer onChange() => invalidating data source")
            invalidateFeed()
        }
    }

    /**
     * An empty result reports SUCCESS_EMPTY. Any other result marks refreshed so that the rebuilt
     * list reports position 0.
     */
    private val feedRefresher = FeedLoader(object : NoOpFeedCallback() {
        override fun onFeedResult(feedResult: FeedResult) {
            if (feedResult.type == FeedResultType.EMPTY) {
                mutableState.postValue(FeedLoadState.SUCCESS_EMPTY)
            } else {
                refreshed = true
                invalidateFeed()
            }
        }

        override fun onNetworkFailure() {
            mutableState.postValue(FeedLoadState.FAILED)
        }

        override fun onCacheRefreshed() {
            Logger.debug("ActivityFeedViewModel", "clearing feed table")
            DatabaseHelper.getInstance(app).useDatabase {
                val db = it.writableDb
                db.delete("activity", null, null)
                db.delete("activity_group", null, null)
            }
        }
    })

    /**
     * Records firstNewItem from every result, but invalidates only when items came back, so other
     * result types leave the list as it is.
     */
    private val periodicRefresher = FeedLoader(object : NoOpFeedCallback() {
        override fun onLoadStarted() {
            loading = true
        }

        override fun onFeedResult(feedResult: FeedResult) {
            firstNewItem = feedResult.firstNewItem

            if (feedResult.type == FeedResultType.NEW_ITEMS_RETURNED || feedResult.type == FeedResultType.ITEMS_RETURNED) {
                invalidateFeed()
            }

            loading = false
        }

        override fun onNetworkFailure() {
            Logger.error("ActivityFeedViewModel", "Periodic refresh error")
            firstNewItem = null
            loading = false
        }
    })

    /**
     * firstNewItemPos is an absolute position in the data, or -1 when it is unknown.
     */
    data class FeedItems(val items: PagedList<Activity2>, val firstNewItemPos: Int)

    /**
     * Pages hold 20 items, the first load asks for 60, and prefetch starts 10 items from an edge.
     * Each call creates a new factory and replaces feedItemsDataSourceFactory, so invalidateFeed
     * always targets the newest list.
     */
    private fun buildFeedItems(): LiveData<FeedItems> {
        val config = PagedList.Config.Builder()
            .setPageSize(20)
            .setInitialLoadSizeHint(20 * 3)
            .setPrefetchDistance(10)
            .setEnablePlaceholders(false)
            .build()

        val resolver = app.contentResolver
        val factory = ActivityFeedDataSourceFactory(resolver, mutableState, feedTypeInfo!!)
        feedItemsDataSourceFactory = factory
        val pagedList = LivePagedListBuilder(factory, config)
            .setBoundaryCallback(boundaryCallback)
            .build()

        return Transformations.map(pagedList) { toFeedItems(it) }
    }

    /**
     * After the first call the feedTypeInfo argument is ignored. A reset rebuilds with the type
     * stored first, and the observers are registered only once.
     */
    fun observeFeedItems(feedTypeInfo: FeedTypeInfo, reset: Boolean): LiveData<FeedItems> {
        if (feedItems != null) {
            if (reset) {
                feedItems = buildFeedItems()
            }
            return feedItems!!
        }

        this.feedTypeInfo = feedTypeInfo

        // Must exist before buildFeedItems, which attaches it to the paged list builder.
        boundaryCallback = FeedBoundaryCallback(
            feedTypeInfo,
            object : NoOpFeedCallback() {
                override fun onLoadStarted() {
                    mutableState.postValue(FeedLoadState.RUNNING)
                }

                override fun onFeedResult(feedResult: FeedResult) {
                    if (feedResult.type == FeedResultType.EMPTY) {
                        mutableState.postValue(FeedLoadState.SUCCESS_EMPTY)
                    } else {
                        invalidateFeed()
                    }
                }

                override fun onNetworkFailure() {
                    mutableState.postValue(FeedLoadState.FAILED)
                }
            }
        )

        feedItems = buildFeedItems()

        val resolver = app.contentResolver
        // With notifyForDescendants set to true, changes to any URI under these roots also trigger
        // invalidation.
        resolver.registerContentObserver(
            uriFor(feedTypeInfo),
            true,
            contentObserver
        )
        resolver.registerContentObserver(
            ItemRatingsTable.CONTENT_URI,
            true,
            contentObserver
        )

        return feedItems!!
    }

    private fun toFeedItems(items: PagedList<Activity2>): FeedItems {
        // The first list after a manual refresh's result starts at its newest item.
        if (refreshed) {
            refreshed = false
            return FeedItems(items, 0)
        }
        val firstNew = firstNewItem ?: return FeedItems(items, -1)
        val offset = items.positionOffset
        // If the loaded window starts more than 20 items into the data, position 0 is reported
        // instead of searching.
        if (offset > 20) {
            return FeedItems(items, 0)
        }

        // For example, with offset 5 and a match at i = 3, the reported position is 8.
        for (i in 0 until items.size) {
            if (firstNew.id == items[i]?.activityGroupId) {
                return FeedItems(items, i + offset)
            }
        }

        // When the id is not among the loaded items, this builds a summary of every loaded
        // activity, reports it, and falls back to -1.
        val builder = StringBuilder()
        builder.append('[')
        for (i in items.indices) {
            val activity = items[i]!!
            builder.append("[")
            builder.append(activity.id)
            builder.append(" => ")
            builder.append(activity.type.name)
            builder.append(", ")
            builder.append(activity.notes)
            builder.append(", ")
            builder.append(activity.updated?.time)
            builder.append(']')

            if (i < items.size - 1) {
                builder.append(", ")
            }
        }

        builder.append(']')

        val err = "id `" + firstNew.id + "` not found; firstNewItem: " + firstNew + ", " + builder
        SentryLogger.reportException(IllegalStateException(err))
        Logger.warn("ActivityFeedViewModel", err)

        return FeedItems(items, -1)
    }

    fun refresh() {
        val feedTypeInfo = feedTypeInfo
        if (feedTypeInfo == null) {
            Logger.error("ActivityFeedViewModel", "feed type info has not been initialized")
            return
        }

        firstNewItem = null
        // Cancels the pending periodic run and schedules it again 45 seconds after this manual
        // fetch.
        handler.removeCallbacks(periodicRunnable)
        feedRefresher.fetchFeed(feedTypeInfo)
        handler.postDelayed(periodicRunnable, 45000L)
    }

    fun invalidateFeed() {
        // Throws if observeFeedItems has not built a factory yet, because the field is lateinit.
        feedItemsDataSourceFactory.invalidateDataSource()
    }

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun lifecycleStarted() {
        val type = feedTypeInfo?.type
        if (type != null) {
            val elapsed = timeSinceRefresh(type)
            if (elapsed != -1L && elapsed >= 45000L) {
                handler.post(periodicRunnable)
            } else {
                handler.postDelayed(periodicRunnable, 45000L - max(elapsed, 0L))
            }
        } else {
            handler.postDelayed(periodicRunnable, 45000L)
        }
    }

    private fun timeSinceRefresh(type: FeedType): Long {
        val ts = AppPreferences.getFeedRefreshTime(app, type)
        // -1 signals that no refresh time is stored for this feed type.
        return if (ts == -1L) -1 else System.currentTimeMillis() - ts
    }

    private val periodicRunnable: Runnable = object : Runnable {
        override fun run() {
            // Passes the stored modified-since time as a Date, or null when none is stored. It
            // reposts itself, so it repeats every 45 seconds until lifecycleStopped or refresh
            // removes it.
            val info = feedTypeInfo!!
            val lastTime = AppPreferences.getFeedModifiedSince(app, info.type)
            val articleDate = if (lastTime == -1L) null else Date(lastTime)
            periodicRefresher.fetchFeed(info, null, articleDate, true)
            handler.postDelayed(this, 45000L)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun lifecycleStopped() {
        handler.removeCallbacks(periodicRunnable)
    }

    fun retryLoad() {
        if (boundaryCallback != null) {
            // Retries through the boundary callback's loader worker, if one exists.
            boundaryCallback!!.feedRefresher.worker?.retry()
        }
    }

    override fun onCleared() {
        super.onCleared()
        inlineCommentHelper.cancel()
        // A single unregister covers both URIs, because the same observer was registered for each.
        app.contentResolver.unregisterContentObserver(contentObserver)
        itemStateStore.clear()
    }
}
