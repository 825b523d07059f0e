/*
 * Closed set of feed actions; only RateEvent carries data, an Int rating.
 */
package me.welretor.ui.activityfeed.holders

sealed class FeedAction {
  object Like : FeedAction()
  object Share : FeedAction()
  data class RateEvent(val rating: Int): FeedAction()
  object Comment: FeedAction()
  object Dismiss: FeedAction()
}
