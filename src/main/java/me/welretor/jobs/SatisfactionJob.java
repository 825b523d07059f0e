package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;

/**
 * Saves the score locally first; after the call, keeps it only on a true response and drops it on
 * an API error.
 */
public class SatisfactionJob extends j_2 {

    public long itemId;
    public int score;

    public SatisfactionJob(long itemId, int score) {
        super(new p(JobPriority.highPriority)
                .a()
                .b()
                .a("satisfaction_action"));
        this.itemId = itemId;
        this.score = score;
    }

    @Override
    public void f() {
        // Saves early so the score shows while offline or waiting for the server.
        saveLocal();
    }

    @Override
    public void g() throws Throwable {
        ApiFacade.setReadStatus(itemId, score, new ApiResponseListener<Boolean>() {
            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {
                // A response of false keeps the value that f() already saved; only onApiError
                // removes it.
                if (response.getValue()) {
                    saveLocal();
                }
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                removeLocal();
            }
        });
    }


    @Override
    protected r a(Throwable throwable, int runCount, int maxRunCount) {
        return r.b;
    }

    private void removeLocal() {
        CacheManager.getInstance().removeSatisfaction(itemId);
    }

    private void saveLocal() {
        CacheManager.getInstance().saveSatisfaction(itemId, score);
    }

    @Override
    protected void a(int i, Throwable throwable) {

    }


}
