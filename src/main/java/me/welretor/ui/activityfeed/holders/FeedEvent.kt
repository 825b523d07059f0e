package me.welretor.ui.activityfeed.holders

import me.welretor.model.CheckinComment

/**
 * Click events raised from feed cards. The sealed hierarchy lets a when expression over them be
 * checked for completeness.
 */
sealed class FeedEvent {
    data class CommentSectionProfileImage(val comment: CheckinComment) : FeedEvent()
    data class CommentSectionCommentClick(val comment: CheckinComment) : FeedEvent()
    data class CommentSectionUserNameClick(val comment: CheckinComment) : FeedEvent()
    /**
     * Carries an offset so the list can scroll the comment input into view.
     */
    data class WriteCommentEvent(val scrollToFocusOffset: Int) : FeedEvent()
    data class ImageClick(val url: String) : FeedEvent()
    object DeleteClick : FeedEvent()
    object LikeClick : FeedEvent()
    object LikeCountClick : FeedEvent()
    object MenuClick : FeedEvent()
    object MoreClick : FeedEvent()
    object OpenDetails : FeedEvent()
    object ProfileClick : FeedEvent()
    object ShareClick : FeedEvent()
    object UserNameClick : FeedEvent()
}
