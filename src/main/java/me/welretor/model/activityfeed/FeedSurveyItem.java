package me.welretor.model.activityfeed;

/**
 * Survey feed item; it adds no fields, so equality rests on the id alone.
 */
public class FeedSurveyItem extends BaseFeedItem {
    private static final long serialVersionUID = 1L;

}
