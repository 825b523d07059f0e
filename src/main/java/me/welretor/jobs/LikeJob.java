/*
 * Likes or unlikes a feed item at once, then syncs with the server and undoes the local change if
 * the API call fails. The constructor picks the direction from CacheManager.isLiked and updates
 * the cache. onAdded edits the feed's likes list and posts SYNC_COMPLETE. onRun calls
 * ApiFacade.loadNotifications to like or deleteItem to unlike, both by activity id. Every local
 * change saves the feed through ActivitySaveTask.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.events.SyncState;
import me.welretor.model.CheckIn;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.views.activityfeed.ActivitySaveTask;

/**
 * Handles like/unlike events on activityfeed items.
 */

public class LikeJob extends Job {

    private boolean shouldLike;
    private Activity2 feed;

    public LikeJob(Activity2 feed) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("like_action"));
        this.feed = feed;
        // The cache is updated here and again by addLike or removeLike, keyed by mapping id rather
        // than activity id.
        shouldLike = !CacheManager.getInstance().isLiked(feed);
        if (shouldLike) {
            CacheManager.getInstance().addLike(feed.getMappingId());
        } else {
            CacheManager.getInstance().removeLike(feed.getMappingId());
        }
    }

    @Override
    public void onAdded() {
        if (shouldLike) {
            addLike();
        } else {
            removeLike();
        }

        // Posted right after the local change, before any server call.
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, this));
    }

    @Override
    public void onRun() throws Throwable {
        if (shouldLike) {
            ApiFacade.loadNotifications(feed.getActivityId(), new ApiResponseListener<CheckIn>() {
                @Override
                protected void onSuccess(ApiResponse<CheckIn> response) {
                }

                @Override
                protected void onApiError(StatusCodeError statusCodeError) {
                    super.onApiError(statusCodeError);
                    // Rollback of a failed like.
                    removeLike();
                }
            });
        } else {
            ApiFacade.deleteItem(feed.getActivityId(), new ApiResponseListener<Void>() {
                @Override
                protected void onSuccess(ApiResponse<Void> response) {
                }

                @Override
                public void onApiError(StatusCodeError statusCodeError) {
                    // Rollback of a failed unlike; this override does not call the base class.
                    addLike();
                }
            });
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int currentRunCount, Throwable throwable) {

    }

    private void addLike() {
        // Builds a like entry for the current user, with the feed's mapping id as its check-in id.
        CheckIn checkin = new CheckIn();
        checkin.setCheckInId(feed.getMappingId());
        checkin.setUser(AppPreferences.getCurrentUser(WelreTorApplication.getInstance()));
        checkin.setUserId(AppPreferences.getUserId(WelreTorApplication.getInstance()));

        if (feed.getLikes() == null) {
            ArrayList<CheckIn> checkins = new ArrayList<>();
            feed.setLikes(checkins);
        } else {
            // This user's existing entries are dropped first, so liking again keeps one entry:
            // likes [A, me] become [A] and then [A, me]. This path also saves the feed, so the
            // feed is saved twice.
            removeLike();
        }

        feed.getLikes().add(checkin);
        CacheManager.getInstance().addLike(feed.getMappingId());
        refreshFeed();
    }

    private void removeLike() {
        List<CheckIn> checkins = feed.getLikes();
        if(checkins!=null){
            String userId = AppPreferences.getUserId(WelreTorApplication.getInstance());
            Iterator<CheckIn> iter = checkins.iterator();
            while(iter.hasNext()){
                CheckIn item = iter.next();
                // Every entry whose user id equals the current user's id is removed, not just the
                // first.
                if( item.getUser().getId().equals(userId) ){
                    iter.remove();
                }
            }
        }
        // The cache is cleared even when the feed has no likes list.
        CacheManager.getInstance().removeLike(feed.getMappingId());
        refreshFeed();
    }

    private void refreshFeed() {
        new ActivitySaveTask(WelreTorApplication.getInstance(), feed).execute();
    }
}
