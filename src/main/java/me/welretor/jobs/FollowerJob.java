/*
 * Follows or unfollows a user at once in the cache, then confirms with the server and undoes the
 * cache change if the API call fails. The constructor picks the direction from CacheManager, and
 * onAdded applies it. onRun calls ApiFacade.loadUserDetails to follow or loadUserPreferences to
 * unfollow. Every cache change ends in refreshView once CacheManager reports completion.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.model.UserProfile;
import me.welretor.ui.ToggleFavoriteTask;

/**
 * Handler to follow or unfollow a user
 */

public class FollowerJob extends Job {

    private String userId;
    private boolean shouldFollow;

    public FollowerJob(String userId) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("follower_action"));
        this.userId = userId;
        // Fixed at construction: if the cache says following, this job unfollows. Two jobs built
        // before either one's onAdded runs both pick the same direction.
        shouldFollow = !CacheManager.getInstance().isFollowing(userId);
    }

    @Override
    public void onAdded() {
        if (shouldFollow) {
            followLocally();
        } else {
            unfollowLocally();
        }
    }

    @Override
    public void onRun() throws Throwable {
        if (shouldFollow) {
            ApiFacade.loadUserDetails(userId, new ApiResponseListener<UserProfile>() {

                // Nothing to do on success; the cache already holds the new state.
                @Override
                protected void onSuccess(ApiResponse<UserProfile> response) {
                }

                @Override
                protected void onApiError(StatusCodeError statusCodeError) {
                    super.onApiError(statusCodeError);
                    // Rollback: the follow applied in onAdded is removed again.
                    unfollowLocally();
                }
            });
        } else {
            ApiFacade.loadUserPreferences(userId, new ApiResponseListener<UserProfile>() {

                @Override
                protected void onSuccess(ApiResponse<UserProfile> response) {
                }

                @Override
                protected void onApiError(StatusCodeError statusCodeError) {
                    super.onApiError(statusCodeError);
                    // Rollback: the unfollow applied in onAdded is undone.
                    followLocally();
                }
            });
        }
    }

    @Override
    protected void onCancel(int currentRunCount, Throwable throwable) {
        // no-op
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Throwables from onRun are not retried; only API errors trigger the rollback.
        return RetryConstraint.CANCEL;
    }

    private void unfollowLocally() {
        // refreshView runs in the completion callback, so it reads the cache after the change.
        CacheManager.getInstance().removeFollowing(userId, new CacheManager.CacheCallback() {
            @Override
            public void onComplete() {
                refreshView();
            }
        });
    }

    private void followLocally() {
        CacheManager.getInstance().addFollowing(userId, new CacheManager.CacheCallback() {
            @Override
            public void onComplete() {
                refreshView();
            }
        });
    }

    /**
     * Reads the current cache state, so after a rollback the view task gets the reverted state.
     */
    private void refreshView() {
        new ToggleFavoriteTask(WelreTorApplication.getInstance(),
                CacheManager.getInstance().isFollowing(userId)).execute(userId);
    }
}
