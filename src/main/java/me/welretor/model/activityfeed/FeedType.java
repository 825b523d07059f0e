/*
 * Lists the kinds of feed cards, from activity events such as check-ins, ratings and follows to
 * prompts, offers and display-only states such as loading and the empty feed.
 */
package me.welretor.model.activityfeed;

public enum FeedType {
    UNKNOWN,
    ITEM_CHECKEDIN,
    ITEM_RATED,
    USER_FOLLOWED,
    BADGE_AWARDED,
    USER_GROUP_JOINED,
    ITEM_FAVORITED,
    SESSION_ADDED_TO_AGENDA,
    CHECKIN_COMMENT,
    CHECKIN_LIKE,
    USER_PASSED,
    PROMOTED_POST,
    TREND,
    POLL,
    UPCOMING_SESSIONS,
    SURVEYS_TO_COMPLETE,
    RATINGS_TO_COMPLETE,
    SATISFACTION,
    TARGETED_OFFER,
    REACT_VIEW,
    LOADING,
    SPACING_HEADER_HACK,
    EMPTY_FEED_CARD
}
