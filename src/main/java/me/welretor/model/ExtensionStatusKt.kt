/*
 * Derives a poll's status by comparing its start and end dates with a given moment, and reads from
 * the cache store whether the poll was completed.
 */
package me.welretor.model

import java.util.Date
import me.welretor.cache.CacheManager

fun Poll.getStatus(currentDate: Date = Date()): ExtensionStatus {
    val answered = CacheManager.getCacheStore().hasCompletedPoll(this.id)

    return when {
        startDate.after(currentDate) -> ExtensionStatus.NotStarted
        endDate.before(currentDate) -> ExtensionStatus.Closed(answered)
        else -> ExtensionStatus.OnGoing(answered)
    }

}
