package me.welretor.model.activityfeed;

import java.util.Date;
import java.util.List;

import me.welretor.model.CheckIn;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.UserProfile;

/**
 * A feed activity as the activity views read it; Activity2 implements it. The view names map onto
 * the activity's fields: the user is the source, the note is the notes text, the timestamp is the
 * creation time, the action text is the verb and the text spans are the metadata tags.
 */
public interface FeedActivity {

    /**
     * Keys the list diff and the per-card expanded state in ActivityFeedFragment.
     */
    String getId();

    /**
     * Matched against the activity id a queued comment reports; every feed item sharing it is
     * expanded.
     */
    String getActivityId();

    UserProfile getUser();

    UserProfile getSource();

    FeedEntry getTarget();

    String getActionText();

    String getNote();

    String getNotes();

    List<FeedTextSpan> getTextSpans();

    Date getTimestamp();

    /**
     * The id of the activity's group.
     */
    String getExtraInfo();

    List<Image> getImages();

    List<CheckIn> getLikes();

    List<CheckinComment> getComments();

    List<FeedAction> getCallToAction();

    Activity2.ActivityContext getActivityContext();

    boolean isPromotedActivity();
}
