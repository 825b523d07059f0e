package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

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

public class FollowerJob extends j_2 {

    private String userId;
    private boolean shouldFollow;

    public FollowerJob(String userId) {
        super(new p(JobPriority.highPriority).a().b()
                .a("follower_action"));
        this.userId = userId;
        // The direction is chosen once from the cache when the job is built.
        shouldFollow = !CacheManager.getInstance().isFollowing(userId);
    }

    @Override
    public void f() {
        if (shouldFollow) {
            followLocally();
        } else {
            unfollowLocally();
        }
    }

    @Override
    public void g() throws Throwable {
        if (shouldFollow) {
            // Follow and unfollow each roll back locally on API error by applying the opposite
            // cache change.
            ApiFacade.loadUserDetails(userId, new ApiResponseListener<UserProfile>() {

                @Override
                protected void onSuccess(ApiResponse<UserProfile> response) {
                }

                @Override
                protected void onApiError(StatusCodeError statusCodeError) {
                    super.onApiError(statusCodeError);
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
                    followLocally();
                }
            });
        }
    }

    @Override
    protected void a(int currentRunCount, Throwable throwable) {
        // no-op
    }

    @Override
    protected r a(Throwable throwable, int runCount, int maxRunCount) {
        return r.b;
    }

    private void unfollowLocally() {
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
     * Uses shouldFollow even after a rollback, so the view task gets the intended state, not the
     * reverted one.
     */
    private void refreshView() {
        new ToggleFavoriteTask(WelreTorApplication.getInstance(), shouldFollow).execute(userId);
    }
}
