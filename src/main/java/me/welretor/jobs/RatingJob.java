/*
 * Submits a numeric rating with a comment and review title for a target, and shows it locally
 * before the server answers. The constructor snapshots the cached rating for the target. onAdded()
 * writes an optimistic copy to CacheManager and starts a RatingSaveTask, then onRun() calls
 * ApiFacade.submitVote. On success the server's rating replaces the local copy, while an API error
 * restores the snapshot. Each write also records a SyncState keyed by the rating id through
 * SyncStateStore.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.events.SyncState;
import me.welretor.image.ImageUtils;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.UserActionType;
import me.welretor.model.UserProfile;
import me.welretor.tasks.RatingSaveTask;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class RatingJob extends Job {

    public String targetId;
    public int rating;
    public String comment;
    public ItemRating existingRating;
    public String localId;
    public String ratingText;
    public String reviewTitle;


    public RatingJob(String targetId, int rating, String comment, String reviewTitle) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist().groupBy("rating_action"));
        this.targetId = targetId;
        this.rating = rating;
        this.comment = comment;
        this.reviewTitle = reviewTitle;

        // Read here, before onAdded() overwrites the cache entry, so that syncExisting() can put
        // the earlier values back.
        existingRating = CacheManager.getInstance().getRating(targetId);

        // Exactly one id field is set. A cached rating with id R1 gives ratingText R1 and no
        // localId. No cached rating, or one with an empty id, gives a random 20-character
        // uppercase localId and a null ratingText.
        if (existingRating == null || !StringUtils.isNotEmpty(existingRating.getId())) {
            localId = RandomStringUtils.randomAlphanumeric(20).toUpperCase();
        } else {
            ratingText = existingRating.getId();
        }
    }


    @Override
    public void onAdded() {
        // Runs before onRun(), writing the rating to the cache and a save task right away so the UI
        // shows it without waiting for the network.
        postRating(buildRating(), ImageUtils.isOfflineMode(WelreTorApplication.getInstance()) ? SyncState.SYNCING : SyncState.NOT_SYNCED);
    }

    @Override
    public void onRun() throws Throwable {
        ApiFacade.submitVote(targetId, rating, comment, reviewTitle, new ApiResponseListener<ItemRating>() {
            @Override
            protected void onApiError(StatusCodeError error) {
                // On failure the earlier cached values come back, so the optimistic write from onAdded()
                // does not stay visible.
                syncExisting();
            }

            @Override
            protected void onSuccess(ApiResponse<ItemRating> response) {
                // For a rating that had no server id, createRemote() clears the target's cache
                // entry and saves a localId copy before postRating() stores the server value.
                createRemote();
                ItemRating mRating = response.getValue();
                // If the server rating has an empty id, postRating() gives it localId.
                postRating(mRating, SyncState.SYNC_COMPLETE);
            }
        });
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        // The same RetryConstraint.CANCEL constant is returned for every throwable and retry count; SatisfactionJob,
        // FollowerJob2, RespondMeetingJob and the chat jobs do the same.
        return RetryConstraint.CANCEL;
    }

    private ItemRating buildRating() {
        ItemRating itemRating = new ItemRating();
        Item item = new Item();
        item.setId(targetId);
        itemRating.setTarget(item);
        itemRating.setComments(comment);
        itemRating.setRating(rating);
        // ratingText is null for a new rating; postRating() then substitutes localId.
        itemRating.setId(ratingText);

        UserProfile source = new UserProfile();
        source.setId(AppPreferences.getUserId(WelreTorApplication.getInstance()));

        itemRating.setSource(source);

        return itemRating;
    }

    /**
     * With no snapshot nothing is restored. Because localId is always set in that case,
     * createRemote() then removes the optimistic cache entry.
     */
    private void syncExisting() {
        // restore the previously cached rating values
        if (existingRating != null) {
            ItemRating itemRating = new ItemRating();
            itemRating.setRating(existingRating.getRating());
            itemRating.setComments(existingRating.getComments());
            Item item = new Item();
            item.setId(targetId);
            itemRating.setTarget(item);
            // The restored rating keeps the old server id; when that id was empty, postRating()
            // falls back to localId.
            itemRating.setId(ratingText);
            CacheManager.getInstance().saveRating(targetId, itemRating);
            postRating(itemRating, SyncState.SYNC_COMPLETE);
        }
        createRemote();
    }

    private void createRemote() {
        // Runs only for ratings that had no server id when the job was built.
        if (!StringUtils.isBlank(localId)) {
            ItemRating itemRating = buildRating();
            itemRating.setId(localId);
            CacheManager.getInstance().removeRating(targetId);
            new RatingSaveTask(WelreTorApplication.getInstance(), itemRating, true).execute();
            postStatus(SyncState.SYNC_COMPLETE, itemRating);
        }
    }

    private void postRating(ItemRating itemRating, SyncState state) {
        if (StringUtils.isEmpty(itemRating.getId())) {
            // The passed rating object itself is changed, so callers see the filled-in id.
            itemRating.setId(localId);
        }
        CacheManager.getInstance().saveRating(targetId, itemRating);

        new RatingSaveTask(WelreTorApplication.getInstance(), itemRating, false).execute();
        postStatus(state, itemRating);
    }

    private void postStatus(SyncState state, ItemRating rating) {
        // Keyed by rating id, so a localId entry and a server-id entry are tracked separately.
        SyncStateStore.setSyncState(WelreTorApplication.getInstance(), UserActionType.RATING, rating.getId(), state);
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }
}
