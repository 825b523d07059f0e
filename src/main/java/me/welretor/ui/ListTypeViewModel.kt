/*
 * Keeps one LiveData per list id and fills it with that list's type, read from a content provider
 * on the IO dispatcher. The first getListResult call for an id creates and caches the LiveData and
 * starts the query. Later calls return the cached instance without querying again. The result is
 * set once the IO read returns.
 */
package me.welretor.ui

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.db.provider.ListTable
import me.welretor.model.ListType
import me.welretor.util.CoroutineViewModel

class ListTypeViewModel(application: Application) : CoroutineViewModel(application) {
    /**
     * A null listType means the provider returned no row, or no cursor, for the id.
     */
    data class ListTypeResult(
        val listType: ListType?,
    ) {
        override fun toString(): String = "Result(listType=$listType)"
    }

    /**
     * Keyed by list id. Entries whose query was cancelled before it produced a value are pruned in
     * startQuery.
     */
    private val listResults = mutableMapOf<String, MutableLiveData<ListTypeResult>>()
    private var queryJob: Job? = null

    fun getListResult(listId: String): LiveData<ListTypeResult> {
        val liveData = listResults[listId]
        if (liveData == null) {
            val listTypeResult = MutableLiveData<ListTypeResult>()
            listResults[listId] = listTypeResult
            startQuery(listId, listTypeResult)
            return listTypeResult
        }
        return liveData
    }

    // Removes every observer the owner registered for this list.
    fun observe(listId: String, lifecycleOwner: LifecycleOwner) {
        val liveData = listResults[listId]
        if (liveData != null) {
            liveData.removeObservers(lifecycleOwner)
        }
    }

    private fun startQuery(listId: String, listTypeResult: MutableLiveData<ListTypeResult>) {
        // Only one query job is tracked. Starting a query for a new id cancels any query still
        // running for another id, and that id's LiveData is dropped from the cache so a later
        // call queries again.
        listResults.values.removeAll { it !== listTypeResult && it.value == null }
        queryJob?.cancel()
        queryJob = launch {
            val listType = withContext(Dispatchers.IO) {
                queryType(listId)
            }
            // Runs only after withContext returns. A job cancelled in the meantime throws instead,
            // so a superseded query never sets its LiveData.
            listTypeResult.value = ListTypeResult(listType)
        }
    }

    /**
     * Reads the first row's "type" column and uses it as an ordinal into ListType. Returns null
     * when the cursor is null or empty. Because use is inline, the early returns still close the
     * cursor.
     */
    private fun queryType(listId: String): ListType? {
        val uri = ListTable.getListTypeUri(listId)
        return app.contentResolver.query(uri, arrayOf("type"), null, null, null)?.use {
            if (it.moveToFirst()) {
                val typeColumn = it.getInt(it.getColumnIndex("type"))
                return ListType.values()[typeColumn]
            }
            return null
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops an in-flight query from setting a value after the model is cleared.
        queryJob?.cancel()
    }
}
