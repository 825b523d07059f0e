/*
 * Pairs a feed type with optional extra info, which may be null.
 */
package me.welretor.ui.activityfeed

data class FeedTypeInfo (
        val type : ActivityFeedFragment.FeedType,
        val info : String?)
