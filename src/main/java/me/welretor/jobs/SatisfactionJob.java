/*
 * Records a score for an item. onAdded() caches it in CacheManager at once, onRun() sends it with
 * ApiFacade.setReadStatus, and an API error drops the cached entry.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;

public class SatisfactionJob extends Job {

    /**
     * Cache key for both the save and the removal.
     */
    public long itemId;
    public int score;

    public SatisfactionJob(long itemId, int score) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("satisfaction_action"));
        this.itemId = itemId;
        this.score = score;
    }

    @Override
    public void onAdded() {
        saveLocal();
    }

    @Override
    public void onRun() throws Throwable {
        ApiFacade.setReadStatus(itemId, score, new ApiResponseListener<Boolean>() {
            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {
                // A response of false keeps the value that onAdded() already saved; only onApiError
                // removes it.
                if (response.getValue()) {
                    // A true response writes the same itemId and score again.
                    saveLocal();
                }
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                // The entry is removed rather than reverted, so after an error any score cached
                // before this job for the same itemId is gone as well.
                removeLocal();
            }
        });
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable cancels the job, and no retry runs.
        return RetryConstraint.CANCEL;
    }

    private void removeLocal() {
        CacheManager.getInstance().removeSatisfaction(itemId);
    }

    private void saveLocal() {
        CacheManager.getInstance().saveSatisfaction(itemId, score);
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }


}
