/*
 * Loads the set of user identifier ids from the users content provider once per ViewModel and
 * exposes the set as LiveData. The first call to getUserIdentifierIds creates and caches the
 * LiveData, emits LOADING, runs the query on the IO dispatcher, and then emits DONE with the ids.
 * Later calls return the cached instance without querying again. Query errors are logged, and the
 * result holds whatever ids were read before the failure.
 */
package me.welretor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.db.DatabaseContracts.UsersTable
import me.welretor.util.CoroutineViewModel
import me.welretor.util.Logger

class UserIdentifierViewModel(application: Application) : CoroutineViewModel(application) {
    /**
     * Null until the first call; after that it is reused so the query runs only once.
     */
    private var userIdentifierIdsLiveData: MutableLiveData<UserIdentifierResult>? = null

    data class UserIdentifierResult(val status: LoadStatus,
                                    val userIds: Set<String> = emptySet()) {
        override fun toString() = "Result(status=$status, userIds=$userIds)"
    }

    enum class LoadStatus {
        LOADING, DONE
    }

    fun getUserIdentifierIds(): LiveData<UserIdentifierResult> {
        userIdentifierIdsLiveData?.let { return it }

        return MutableLiveData<UserIdentifierResult>().apply {
            userIdentifierIdsLiveData = this
            launch {
                // Observers see LOADING first and DONE with the ids after the query, so they can
                // show progress in between.
                setValue(UserIdentifierResult(LoadStatus.LOADING))
                
                val userIds = withContext(Dispatchers.IO) { queryUserIdentifierIds(getApplication()) }
                setValue(UserIdentifierResult(LoadStatus.DONE, userIds))
            }
        }
    }

    private fun queryUserIdentifierIds(context: Context): Set<String> {
        // Using a set drops ids that repeat across rows.
        val userIds = mutableSetOf<String>()
        
        context.contentResolver.query(UsersTable.CONTENT_URI,
                                      arrayOf("user_identifier_id"),
                                      null,
                                      null,
                                      null)
                ?.use { cursor ->
                    try {
                        // A missing column throws here, and the catch below logs it, so the result
                        // is an empty set.
                        val userIdIndex = cursor.getColumnIndexOrThrow("user_identifier_id")
                        while (cursor.moveToNext()) {
                            // Null column values are skipped instead of being added.
                            cursor.getString(userIdIndex)?.let(userIds::add)
                        }
                    } catch (e: Exception) {
                        Logger.error("error loading user identifier ids")
                    }
                }
        
        // The set is empty when the provider returns a null cursor or the read fails before the
        // first row.
        return userIds
    }
}
