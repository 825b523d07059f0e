/*
 * Serves the activity feed to the Paging library as a positional list read through the
 * ContentResolver. Each load first runs queryTotalCount, which scans every row matching the feed's
 * selection and splits them with shouldHideItem. Rows it returns true for make up the count, and
 * the ids of all other rows go into the NOT IN clause of queryFeedItems. queryFeedItems then reads
 * one LIMIT/OFFSET page in a fixed order. Progress is posted to the shared loadStatus LiveData.
 */
package me.welretor.ui.activityfeed

import android.content.ContentResolver
import android.database.sqlite.SQLiteException
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import me.welretor.AppPreferences
import me.welretor.db.provider.ActivityGroupTable
import me.welretor.db.provider.ActivityTable
import me.welretor.db.provider.ItemRelationshipTable
import me.welretor.model.activityfeed.Activity2
import me.welretor.model.activityfeed.FeedType
import me.welretor.ui.itemlists.ListQueries
import me.welretor.util.PostProcessingEnabler

class ActivityFeedDataSource(
    private val contentResolver: ContentResolver,
    private val loadStatus: MutableLiveData<FeedLoadState>,
    private val feedTypeInfo: FeedTypeInfo
) : PositionalDataSource<Activity2>() {

    companion object {
        /**
         * Shared by every data source and passed to Activity2 for each row; with UPPER_CAMEL_CASE
         * a field named itemId maps to the JSON key ItemId.
         */
        private val gson = GsonBuilder()
            .serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapterFactory(PostProcessingEnabler())
            .create()
    }

    /**
     * The count from queryTotalCount is ignored here and only its id list is reused, so each page
     * costs a full scan of the feed plus the page query.
     */
    override fun loadRange(
        params: LoadRangeParams,
        callback: LoadRangeCallback<Activity2>
    ) {
        loadStatus.postValue(FeedLoadState.RUNNING)
        val startPosition = params.startPosition
        val startSize = params.loadSize

        // Range loads leave out the same rows as loadInitial, so positions match across pages.
        callback.onResult(queryFeedItems(startSize, startPosition, queryTotalCount().excludedFeedItemIds))
        loadStatus.postValue(FeedLoadState.SUCCESS)
    }

    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<Activity2>
    ) {
        loadStatus.postValue(FeedLoadState.RUNNING)
        val totalCount: TotalCount = queryTotalCount()
        // With no counted rows, an empty list at position 0 with total 0 is delivered and no page
        // is queried.
        if (totalCount.value == 0) {
            callback.onResult(emptyList(), 0, 0)
            return
        }
        // Example: 25 counted rows, requested start 0, load size 30 and page size 10 give position
        // 0 and size min(25 - 0, 30) = 25.
        val startPosition: Int = computeInitialLoadPosition(params, totalCount.value)
        val loadSize: Int = computeInitialLoadSize(params, startPosition, totalCount.value)
        val feedItems: List<Activity2> = queryFeedItems(loadSize, startPosition, totalCount.excludedFeedItemIds)

        //Hack to filter out any items in between paging requests that should be hidden
        if (feedItems.size == loadSize) {
            callback.onResult(feedItems, startPosition, totalCount.value)
            loadStatus.postValue(FeedLoadState.SUCCESS)
        } else {
            // A short page means the rows changed or the page query failed after counting;
            // invalidating makes Paging request a fresh data source from the factory instead of
            // reporting a total the page cannot fill.
            invalidate()
        }
    }

    /**
     * value is the number of rows shouldHideItem returned true for; excludedFeedItemIds holds the
     * activityId of every other row, including rows missing an id or type.
     */
    data class TotalCount(val value: Int = 0, val excludedFeedItemIds: List<String> = listOf())

    /**
     * Runs one extra relationship query per rating row; columns 7 and 2 are positions in the
     * ItemRelationshipColumns projection and must move with it.
     */
    private fun fillRatingsToComplete(feedItem: Activity2) {
        val ratingsToComplete = feedItem.activityContext.ratingsToComplete
        val cursor = contentResolver.query(
            ItemRelationshipTable.getSourceUri(ratingsToComplete.itemId),
            ListQueries.ItemRelationshipColumns.itemRelationshipColumns,
            null,
            null,
            null
        )
        cursor?.use {
            val speakers = mutableListOf<String>()
            while (it.moveToNext()) {
                val type = it.getString(7)
                if ("SessionToSpeaker".equals(type, ignoreCase = true)) {
                    val speakerName = it.getString(2)
                    speakers.add(speakerName)
                }
            }

            // Example: Lee and Ames give tag "Ames, Lee" and rank 2; no matching rows give an
            // empty tag and rank 0.
            speakers.sort()
            val tag = speakers.joinToString()

            ratingsToComplete.tag = tag
            ratingsToComplete.rank = speakers.size
        }
    }

    /**
     * DEFAULT and USER narrow the activity URI through buildSelection, while ITEM and HASH_TAG are
     * filtered only by a URI built from info.
     */
    private fun getFeedUri(): Uri {
        return when (feedTypeInfo.type) {
            ActivityFeedFragment.FeedType.DEFAULT -> ActivityTable.newActivityUri
            ActivityFeedFragment.FeedType.USER -> ActivityTable.newActivityUri
            ActivityFeedFragment.FeedType.ITEM -> ActivityGroupTable.userUri(feedTypeInfo.info)
            ActivityFeedFragment.FeedType.HASH_TAG -> ActivityGroupTable.userUri(feedTypeInfo.info)
        }
    }

    /**
     * Returned as a StringBuilder so queryFeedItems can append to it; the USER ? is written only
     * when info is non-null, the same test getSelectionArgs applies, so placeholders and arguments
     * stay equal in number.
     */
    private fun buildSelection(): StringBuilder {
        val feedSelection = StringBuilder()
        when (feedTypeInfo.type) {
            ActivityFeedFragment.FeedType.DEFAULT -> {
                feedSelection.append("activity")
                    .append(".")
                    .append("shown_on_default_activity_feed")
                    .append(" = 1")
            }
            ActivityFeedFragment.FeedType.USER -> {
                if (feedTypeInfo.info != null) {
                    feedSelection.append("user")
                        .append(".")
                        .append("user_id")
                        .append(" = ?")
                }
            }
            else -> {
            }
        }
        return feedSelection
    }

    private fun getSelectionArgs(): MutableList<String> {
        val selectionArgs = mutableListOf<String>()
        when (feedTypeInfo.type) {
            ActivityFeedFragment.FeedType.USER -> {
                feedTypeInfo.info?.let {
                    selectionArgs += it
                }
            }
            else -> {
            }
        }
        return selectionArgs
    }

    private fun queryFeedItems(
        limit: Int,
        offset: Int,
        excludedFeedItemIds: List<String> = listOf()
    ): List<Activity2> {
        try {
            val feedSelection = buildSelection()
            val selectionArgs = getSelectionArgs()

            // Example: DEFAULT with two ids gives "activity.shown_on_default_activity_feed = 1 AND
            // (activity_id NOT IN (?,?))"; an empty selection gets the bare NOT IN clause.
            if (excludedFeedItemIds.isNotEmpty()) {
                val hasPrevious = feedSelection.isNotEmpty()
                if (hasPrevious) {
                    feedSelection.append(" AND (")
                }

                feedSelection.append("activity_id").append(" NOT IN (")
                for (i in 0 until excludedFeedItemIds.size) {
                    feedSelection.append("?")
                    if (i < excludedFeedItemIds.size - 1) {
                        feedSelection.append(",")
                    }
                    selectionArgs.add(excludedFeedItemIds[i])
                }
                feedSelection.append(")")
                if (hasPrevious) {
                    feedSelection.append(")")
                }
            }

            val uri = getFeedUri()
            // LIMIT and OFFSET are appended to the sort order, e.g. "LIMIT 20 OFFSET 40"; the _id
            // tie-break keeps rows with equal updated values in one order so that consecutive
            // offsets neither skip nor repeat rows.
            val c = contentResolver.query(
                uri,
                ListQueries.ActivityColumns.activityColumns,
                feedSelection.toString(),
                selectionArgs.toTypedArray(),
                "activity_group.updated DESC, activity_group._id DESC" + " LIMIT " + limit + " OFFSET " + offset
            )
            return if (c != null) {
                c.use {
                    val feedItems = mutableListOf<Activity2>()
                    while (it.moveToNext()) {
                        val feedItem = Activity2(it, gson)
                        if (feedItem.type == FeedType.RATINGS_TO_COMPLETE) {
                            fillRatingsToComplete(feedItem)
                        }
                        feedItems.add(feedItem)
                    }
                    feedItems
                }
            } else {
                listOf()
            }
        } catch (e: SQLiteException) {
            return listOf()
        }
    }

    /**
     * Uses the same URI, selection and arguments as the page query, but without exclusions, sort
     * or limit. A null cursor or a failure gives a count of 0, so the feed loads empty.
     */
    private fun queryTotalCount(): TotalCount {
        try {
            val c = contentResolver.query(
                getFeedUri(),
                ListQueries.ActivityColumns.activityColumns,
                buildSelection().toString(),
                getSelectionArgs().toTypedArray(),
                null
            )
            return if (c != null) {
                c.use {
                    var hiddenCount = 0
                    val feedItemIds = mutableListOf<String>()
                    while (it.moveToNext()) {
                        val feedItem = Activity2.fromCursorSummary(it, gson)
                        if (shouldHideItem(feedItem)) {
                            hiddenCount++
                        } else {
                            feedItemIds.add(feedItem.activityId)
                        }
                    }
                    TotalCount(hiddenCount, feedItemIds)
                }
            } else {
                TotalCount()
            }
        } catch (e: SQLiteException) {
            return TotalCount()
        }
    }

    /**
     * Returns false when id or type is missing. Otherwise surveys need at least one survey that
     * AppPreferences does not mark complete; polls, upcoming sessions and satisfaction need their
     * context object; ratings need one with an itemId; check-ins and group joins need a source.
     * PROMOTED_POST and REACT_VIEW are always true, and any other type is false.
     */
    private fun shouldHideItem(feedItem: Activity2): Boolean {
        val id = feedItem.id
        val type = feedItem.type
        if (id == null || type == null) {
            return false
        }
        val activityContext = feedItem.activityContext
        val hideItem = when (type) {
            FeedType.SURVEYS_TO_COMPLETE -> {
                activityContext != null
                    && activityContext.surveysToComplete != null
                    && feedItem.activityContext.surveysToComplete
                    .any { !AppPreferences.isSurveyComplete(it.surveyId, it.itemId) }
            }
            FeedType.POLL -> activityContext != null && activityContext.poll != null
            FeedType.ITEM_CHECKEDIN, FeedType.USER_GROUP_JOINED -> feedItem.source != null
            FeedType.UPCOMING_SESSIONS -> activityContext != null && activityContext.favorite != null
            FeedType.SATISFACTION -> activityContext != null && activityContext.satisfaction != null
            FeedType.RATINGS_TO_COMPLETE -> {
                val ratingsToComplete =
                    activityContext != null && activityContext.ratingsToComplete != null
                ratingsToComplete
                    && feedItem.activityContext.ratingsToComplete.itemId != null
            }
            FeedType.PROMOTED_POST,
            FeedType.REACT_VIEW -> true
            else -> false
        }
        return hideItem
    }
}
