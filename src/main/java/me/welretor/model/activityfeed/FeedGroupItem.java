/*
 * Group feed item with no fields of its own. It equals only another FeedGroupItem with the same
 * id.
 */
package me.welretor.model.activityfeed;

public class FeedGroupItem extends BaseFeedItem {
    private static final long serialVersionUID = 1L;

}
