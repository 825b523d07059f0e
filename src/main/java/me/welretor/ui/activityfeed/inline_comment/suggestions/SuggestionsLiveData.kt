/*
 * A LiveData that supplies mention and hashtag suggestions as the user types a filter. Each query
 * cancels earlier work, posts Idle and reads matching rows from the local content provider on the
 * IO dispatcher, then posts a Result. If no newer query arrives within DELAY_MILLIS, it calls the
 * API and posts Loading. The response is cached through the CacheExecutor, and the local read runs
 * again if the filter is still current. queryState keeps the API result count for the latest
 * filter, so longer filters after an empty answer skip all work. lastFilter, pendingRunnable and
 * job track the work that cancelPendingQueries clears.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.WelreTorApplication
import me.welretor.api.ApiFacade
import me.welretor.api.callback.ApiCallback
import me.welretor.api.impl.request.ApiResponse
import me.welretor.api.services.StatusCodeError
import me.welretor.cache.task.CacheExecutor
import me.welretor.cache.task.ListCacheTask
import me.welretor.db.dao.BaseDao
import me.welretor.db.dao.HashTagTask
import me.welretor.db.dao.MentionsDao
import me.welretor.db.dao.SyncTask
import me.welretor.db.provider.HashtagTable
import me.welretor.db.provider.UsersTable
import me.welretor.image.ImageUtils
import me.welretor.model.BaseModel
import me.welretor.model.UserContact
import me.welretor.model.ValueCount
import me.welretor.ui.itemlists.ListQueries
import me.welretor.ui.activityfeed.inline_comment.suggestion.AtMentionSuggestion
import me.welretor.ui.activityfeed.inline_comment.suggestion.HashTagSuggestion
import me.welretor.ui.activityfeed.inline_comment.suggestion.Suggestion
import me.welretor.util.CoroutineViewModel
import me.welretor.util.Logger

class SuggestionsLiveData(private val scopedAndroidViewModel: CoroutineViewModel) : LiveData<SuggestionsLiveData.SuggestionsState>() {
    private val application = scopedAndroidViewModel.getApplication<WelreTorApplication>()
    private val cacheManager: CacheExecutor
    private val handler: Handler
    /**
     * Holds the latest filter and how many items the API returned for it. A count of -1 means no
     * API answer has arrived yet.
     */
    private var queryState = QueryState()
    /**
     * The filter whose API follow-up is still wanted. query sets it, cancelPendingQueries clears
     * it, and runLocalQueryIfCurrent compares against it.
     */
    private var lastFilter: String? = null
    private var pendingRunnable: Runnable? = null
    private var job: Job? = null

    fun query(filter: String, type: FilterType) {
        // This runs first, so a delayed API call or a local read from the previous keystroke
        // cannot go on working for an old filter.
        cancelPendingQueries()
        Logger.d(TAG, "query filter: '$filter', type: $type")

        // The API found nothing for a prefix of this filter, so a longer filter cannot match either.
        if (queryState.query.isNotEmpty() && filter.startsWith(queryState.query) && queryState.count == 0) {
            Logger.d(TAG, "early exit, skipping query: '$filter', type: $type")
            postValue(SuggestionsState.Result(filter, listOf()))
            return
        }

        queryState.query = filter
        // Resetting the count means the early exit for this filter waits for its own API answer.
        queryState.count = -1

        lastFilter = filter
        // postValue hands values to the main thread. If the local Result is posted before Idle is
        // delivered, observers may see only the Result.
        postValue(SuggestionsState.Idle)
        runLocalQuery(filter, type)
        // The local read runs at once, while the API call is debounced.
        scheduleLocalQuery(filter, type)
    }

    private fun scheduleLocalQuery(filter: String, type: FilterType) {
        // Mention filters shorter than 3 characters get local results only. For example, "jo"
        // never reaches the API. Hashtag filters of any length are scheduled.
        if (type == FilterType.AT_MENTION && filter.length < 3) {
            return
        }

        val runnable = SearchRunnable(filter, type)
        // The handler uses the main looper, so queryApi runs on the main thread after
        // DELAY_MILLIS. A newer query removes this runnable before then.
        handler.postDelayed(runnable, DELAY_MILLIS)
        pendingRunnable = runnable
    }

    private fun runLocalQuery(filter: String, type: FilterType) {
        // Cancelling the previous job keeps an older, slower read from posting after a newer one.
        job?.cancel()
        job = scopedAndroidViewModel.launch {
            val result = withContext(Dispatchers.IO) {
                when(type) {
                    FilterType.AT_MENTION -> queryContacts(filter)
                    FilterType.HASH_TAG -> queryHashTags(filter)
                }
            }

            Logger.d(TAG, "posting result for '$filter' ($type) => $result")
            postValue(SuggestionsState.Result(filter, result))
        }
    }

    private fun queryContacts(query: String) : List<AtMentionSuggestion> {
        val suggestions : MutableList<AtMentionSuggestion> = arrayListOf()
        try {
            // Rows are ordered by first_name, then last_name. The code reads the columns by index:
            // 1 is the user id, 4 the full name, 5 the color and 6 the last name.
            val cursor = application.contentResolver.query(UsersTable.mentionSearchUri(query, listOf()), ListQueries.UserNameColumns.userNameColumns, null, null, "first_name,last_name COLLATE NOCASE");

            cursor?.use { cursor  ->
                while (cursor.moveToNext()) {
                    val userId = cursor.getString(1)
                    val fullName = cursor.getString(4)
                    // A null last name or color becomes an empty string. The full name is passed
                    // to toInitials as read.
                    val lastName = cursor.getString(6) ?: ""
                    val initials = ImageUtils.toInitials(fullName)
                    val color = cursor.getString(5) ?: ""

                    suggestions.add(AtMentionSuggestion(userId, fullName, lastName, initials, color))
                }
            }
        } catch (ex : Exception) {
            Logger.e(TAG, "Error running AtMention query: ${ex.localizedMessage}")
        }

        return suggestions
    }

    private fun queryHashTags(query: String) : List<HashTagSuggestion> {
        val suggestions : MutableList<HashTagSuggestion> = arrayListOf()
        try {
            val cursor = application.contentResolver.query(HashtagTable.getSearchUri(query), ListQueries.HashtagColumns.hashtagColumns, null, null, null)
            cursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 1 of the hashtag projection holds the tag text.
                    val hashTag = cursor.getString(1)
                    suggestions.add(HashTagSuggestion(hashTag))
                }
            }
        } catch (ex : Exception) {
            Logger.e(TAG, "Error running hash tag query: ${ex.localizedMessage}")
        }

        return suggestions
    }

    private fun queryApi(filter: String, type: FilterType) {
        Logger.d(TAG, "posting in progress for api query: '$filter', type: $type")
        // Loading replaces the local Result until a callback runs the local read again.
        postValue(SuggestionsState.Loading)
        Logger.d(TAG, "querying api: '$filter', type: $type")
        when(type) {
            FilterType.AT_MENTION -> fetchAtMentions(filter)
            FilterType.HASH_TAG -> fetchHashTags(filter)
        }
    }

    private fun fetchAtMentions(filter: String) {
        // The callback caches the response, then reads it back through the local query, so the UI
        // only shows provider rows.
        ApiFacade.loadEvents(filter, object : CacheAwareApiCallback<UserContact>(cacheManager) {
            override fun createDao(): BaseDao {
                return MentionsDao()
            }

            override fun onCallSuccess(response: ApiResponse<List<UserContact>>) {
                // The count is recorded before caching, so later, longer filters can use the early
                // exit even if caching fails.
                updateCount(filter, (response.value as List<*>).size)
                super.onCallSuccess(response)
            }

            // Once cached, the API results are read back like local ones.
            override fun onSuccess() {
                runLocalQueryIfCurrent(filter, FilterType.AT_MENTION)
            }

            // Without a connection, the local results for the filter are shown again in place of
            // Loading.
            override fun onNoConnection(e: StatusCodeError) {
                runLocalQueryIfCurrent(filter, FilterType.AT_MENTION)
            }
        })
    }

    /**
     * Counts for a filter that is no longer the latest are dropped. For example, an answer for
     * "jo" that arrives after query("jox") does not touch the "jox" state.
     */
    private fun updateCount(filter: String, count: Int) {
        if (queryState.query == filter) {
            queryState.count = count
        }
    }

    private fun fetchHashTags(filter: String) {
        ApiFacade.loadMessages(filter, object : CacheAwareApiCallback<ValueCount>(cacheManager) {
            override fun createDao(): BaseDao {
                return HashTagTask()
            }

            override fun onCallSuccess(response: ApiResponse<List<ValueCount>>) {
                updateCount(filter, (response.value as List<*>).size)
                super.onCallSuccess(response)
            }

            override fun onSuccess() {
                runLocalQueryIfCurrent(filter, FilterType.HASH_TAG)
            }

            override fun onNoConnection(e: StatusCodeError) {
                runLocalQueryIfCurrent(filter, FilterType.HASH_TAG)
            }
        })
    }

    private fun runLocalQueryIfCurrent(filter: String, type: FilterType) {
        // lastFilter is null after cancel, so every late callback ends here.
        if (filter == lastFilter) {
            runLocalQuery(filter, type)
        } else {
            Logger.d(TAG, "skipping local query as '$filter' != '$lastFilter' (current)")
        }
    }

    fun cancel() {
        cancelPendingQueries()
    }

    /**
     * Called at the start of each query and by cancel. An API request already sent keeps running;
     * only its follow-up local read is dropped, through the lastFilter check.
     */
    fun cancelPendingQueries() {
        Logger.d(TAG, "cancel last query")
        lastFilter = null
        // Removing the runnable stops an API call that has not fired yet.
        pendingRunnable?.let { task -> handler.removeCallbacks(task) }
        pendingRunnable = null
        job?.cancel()
        job = null
    }

    /**
     * It is an inner class so that it can reach queryApi on its outer instance.
     */
    private inner class SearchRunnable(private val filter: String, private val type: FilterType) : Runnable {
        override fun run() {
            queryApi(filter, type)
        }
    }

    /**
     * A shared base for both API callbacks. On success it submits a ListCacheTask and passes
     * itself as the cache callback. onSuccess and onError(Exception) therefore fire after caching
     * finishes, and subclasses supply only the DAO and the follow-up.
     */
    private abstract class CacheAwareApiCallback<T: BaseModel>(private val cacheManager: CacheExecutor) : ApiCallback<List<T>>(), CacheExecutor.CacheTaskCallback {
        override fun onCallSuccess(response: ApiResponse<List<T>>) {
            // The DAO from createDao is cast to SyncTask. A DAO that is not one throws a
            // ClassCastException here.
            cacheManager.submit(
                ListCacheTask<T>(
                    createDao() as SyncTask,
                    response.value
                ),
                this
            )
        }

        /**
         * API errors are only logged, so no new state is posted.
         */
        override fun onError(e: StatusCodeError) {
            Logger.e(TAG, "API request error: ${e.localizedMessage}")
        }

        override fun onError(e: Exception) {
            Logger.e(TAG, "Cache error: ${e.localizedMessage}")
        }

        abstract fun createDao() : BaseDao
    }

    enum class FilterType { AT_MENTION, HASH_TAG }

    private class QueryState {
        var query = ""
        var count = -1
    }

    sealed class SuggestionsState {
        object Idle : SuggestionsState()
        object Loading : SuggestionsState()
        /**
         * Carries the filter it was computed for, so observers can tell results for older input
         * from current ones.
         */
        data class Result(val filter: String, val data: List<Suggestion>) : SuggestionsState()
    }

    private companion object {
        private const val TAG = "SuggestionsLiveData"
        /**
         * The debounce delay before an API query, in milliseconds.
         */
        private const val DELAY_MILLIS      = 350L
    }

    init {
        cacheManager = WelreTorApplication.getInstance().cacheManager
        // The handler is bound to the main looper, matching where removeCallbacks is called from a
        // query.
        handler = Handler(Looper.getMainLooper())
    }
}
