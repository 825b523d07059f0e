/*
 * Outcomes from FeedLoader; NEW_ITEMS_RETURNED also covers the NEW_ITEMS_AVAILABLE flag.
 */
package me.welretor.ui.activityfeed

enum class FeedResultType {
    EMPTY, ITEMS_RETURNED, NEW_ITEMS_RETURNED
}
