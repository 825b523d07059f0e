package me.welretor.api.model.v2.services;

import java.util.Date;
import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiConfigurable;
import me.welretor.api.model.v2.request.PostRequest;
import me.welretor.model.CheckIn;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.PhotoFeed;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.Activity2;

/**
 * Calls for the activity feed. Each result is returned through the given listener, not as a return
 * value.
 */
public interface ActivityFeedService extends ApiConfigurable {

    /**
     * Updates an item in the activity feed.
     *
     * @param recordId     the id of the item
     * @param notes        the notes
     * @param callback     the callback
     */
    void updateFeedItem(String recordId, String notes, ApiResponseListener<Void> callback);

    /**
     * Gets a single {@link ActivityGroup}.
     *
     * @param id       the activity id
     * @param callback the callback
     */
    void getFeedEntry(String id, ApiResponseListener<ActivityGroup> callback);

    /**
     * Sends a {@link CheckinComment} for an activity.
     *
     * @param activityId the id of the item
     * @param body       the content
     * @param callback   the callback
     */
    void updatePreferences(String activityId, CheckinComment body, ApiResponseListener<CheckinComment> callback);

    /**
     * Uploads an image to a feed item.
     *
     * @param eventId         the id of the item
     * @param imageBytes      the image data
     * @param uploadCompleted the callback
     */
    void uploadImage(final String eventId, byte[] imageBytes, ApiResponseListener<Image> uploadCompleted);

    /**
     * Gets the activity feed between two dates.
     *
     * @param startUtc     the start date
     * @param endUtc       the end date
     * @param callback     the callback.
     */
    void getFeedBetween(Date startUtc, Date endUtc, ApiResponseListener<List<ActivityGroup>> callback);

    /**
     * Gets the recent activity feed.
     *
     * @param count    the number of items to return
     * @param callback the callback
     */
    void getRecentActivity(int count, ApiResponseListener<List<PhotoFeed>> callback);

    /**
     * Creates a post.
     *
     * @param postRequest the post
     * @param listener    the callback
     */
    void createPost(PostRequest postRequest, ApiResponseListener<Activity2> listener);

    /**
     * Gets the user's activity feed
     *
     * @param userId   the user's id
     * @param date     the date
     * @param callback the callback
     */
    void getFeedForUser(String userId, Date date, ApiResponseListener<List<ActivityGroup>> callback);

    /**
     * Gets feed records for a specific user before the date supplied.
     *
     * @param userId    the user's id
     * @param startDate the date
     * @param callback  the callback
     */
    void getFeedBefore(String userId, Date startDate, ApiResponseListener<List<ActivityGroup>> callback);

    /**
     * Gets feed records for a specific user after the date supplied.
     *
     * @param userId   the user's id
     * @param endDate  the date
     * @param callback the callback
     */
    void getFeedAfter(String userId, Date endDate, ApiResponseListener<List<ActivityGroup>> callback);

    /**
     * Returns a CheckIn for the given event id, delivered through the callback.
     */
    void getAccessLink(String eventId, ApiResponseListener<CheckIn> callback);

    /**
     * A Void listener only reports success or failure, with no body.
     */
    void deleteFeedEntry(String feedEntryId, ApiResponseListener<Void> apiResponseListener);

    /**
     * The result is per user, so callers should ask again after the user changes.
     */
    void isFeedEnabled(String userId, ApiResponseListener<Boolean> callback);

    /**
     * Returns the single Activity2 record, where getFeedEntry returns a group.
     */
    void getFeedDetail(String feedId, ApiResponseListener<Activity2> callback);
}
