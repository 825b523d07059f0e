/*
 * Feed loading status; SUCCESS_EMPTY means loading finished with no items.
 */
package me.welretor.ui.activityfeed

enum class FeedLoadState {
    RUNNING,
    SUCCESS,
    SUCCESS_EMPTY,
    FAILED
}
