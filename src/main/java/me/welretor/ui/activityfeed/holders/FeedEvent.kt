/*
 * Click events a feed card can report, each as a FeedEvent subtype. The comment events carry the
 * CheckinComment they came from, WriteCommentEvent carries a scroll offset, and ImageClickEvent
 * carries an image URL. The object events carry no data, so each one is a single shared instance.
 */
package me.welretor.ui.activityfeed.holders

import me.welretor.model.CheckinComment

sealed class FeedEvent {
    data class CommentProfileImageEvent(val comment: CheckinComment) : FeedEvent()
    data class CommentClickEvent(val comment: CheckinComment) : FeedEvent()
    data class CommentUserNameClickEvent(val comment: CheckinComment) : FeedEvent()
    data class WriteCommentEvent(val scrollToFocusOffset: Int) : FeedEvent()
    data class ImageClickEvent(val url: String) : FeedEvent()
    object SourceUserClickEvent : FeedEvent()
    object SourceProfileClickEvent : FeedEvent()
    object FeedItemClickEvent : FeedEvent()
    object LikesClickEvent : FeedEvent()
    object CommentsClickEvent : FeedEvent()
    object CommentCountClickEvent : FeedEvent()
    object CardBodyClickEvent : FeedEvent()
    object MoreCommentsClickEvent : FeedEvent()
    object LikeClickEvent : FeedEvent()
}
