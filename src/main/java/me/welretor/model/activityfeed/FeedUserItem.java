/*
 * User feed item with no fields of its own. It equals only another FeedUserItem with the same id.
 */
package me.welretor.model.activityfeed;

public class FeedUserItem extends BaseFeedItem {
    private static final long serialVersionUID = 1L;

}
