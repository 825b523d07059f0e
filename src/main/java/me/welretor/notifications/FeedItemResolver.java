package me.welretor.notifications;

import java.util.List;

import me.welretor.model.CheckinComment;
import me.welretor.model.Notification2;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedTextSpan;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the metadata tags for a notification from the first association in its activity group.
 */
public class FeedItemResolver {

    private Notification2 feedItem;

    public FeedItemResolver(Notification2 feedItem) {
        this.feedItem = feedItem;
    }

    /**
     * Gets the "activity" of the current item.  This will always return null if we don't have an
     * associated activity, otherwise it will attempt to find the best activity metadata tags.
     *
     * @return a list of activity metadata tags for this feed item, or null if it cannot be determined
     */
    public List<FeedTextSpan> getActivityItems() {
        if (hasActivityFeed()) {
            // Safe to cast and index because hasActivityFeed checked for a non-null first element.
            // Only the first association is ever used.
            final Activity2 activity = (Activity2) feedItem.getActivityGroup().getAssociations().get(0);
            final int type = feedItem.getType();
            switch (type) {
                case 2:
                case 7:
                // For types 2, 7 and 9, tags come from the comment whose text exactly equals the
                // notification description. The first match wins, and if none match the result is
                // null.
                case 9: {
                    String bodyText = feedItem.getDescription();
                    if (activity.getComments() != null && !activity.getComments().isEmpty() && StringUtils.isNotBlank(bodyText)) {
                        for (CheckinComment comment : activity.getComments()) {
                            if (bodyText.equals(comment.getComments())) {
                                return comment.getMetadataTags();
                            }
                        }
                    }
                    break;
                }

                case 8:
                // For types 8 and 10, the activity's own tags are used only when it has non-empty
                // notes.
                case 10: {
                    if (StringUtils.isNotBlank(activity.getNotes()) && activity.getMetadataTags() != null) {
                        return activity.getMetadataTags();
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * @return whether this notification has an associated Activity item.
     */
    public boolean hasActivityFeed() {
        return feedItem.getActivityGroup() != null &&
                feedItem.getActivityGroup().getAssociations() != null &&
                !feedItem.getActivityGroup().getAssociations().isEmpty() &&
                feedItem.getActivityGroup().getAssociations().get(0) != null;
    }

}
