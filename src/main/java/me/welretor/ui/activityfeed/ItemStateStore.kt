/*
 * Keeps one state object per id, created on first request and returned by later calls until clear
 * empties the map.
 */
package me.welretor.ui.activityfeed

import android.util.ArrayMap

class ItemStateStore {
    private val states: ArrayMap<String, FeedItem> = ArrayMap()

    fun getOrCreateActivityState(id: String): PollItem {
        // All getters share one map, so requesting another kind under a taken id throws
        // ClassCastException.
        return (states[id] ?: PollItem(id)
            .also { states[id] = it }) as PollItem
    }

    fun getOrCreateCounterState(id: String): RatingItem {
        return (states[id] ?: RatingItem(id)
            .also { states[id] = it }) as RatingItem
    }

    fun getOrCreateFlagState(id: String): CheckInItem {
        return (states[id] ?: CheckInItem(id)
            .also { states[id] = it }) as CheckInItem
    }

    fun clear() {
        states.clear()
    }
}
