/*
 * Adds or removes a comment on a check-in feed item at once, then syncs the change with the
 * server. onAdded tags the comment's sync state and edits the feed's comment list. onRun calls
 * ApiFacade.saveEntity to create or ApiFacade.deleteLink to delete. Every change to the list is
 * followed by an ActivitySaveTask that saves the feed. On a successful create the local comment is
 * replaced by the server's copy; on an API error the feed is only saved again as it stands.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;
import me.welretor.image.ImageUtils;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.util.Logger;
import me.welretor.views.activityfeed.ActivitySaveTask;

/**
 * Handles creating and deleting comments on a Checkin.
 */

public class CheckinCommentJob extends Job {

    private String checkinId;
    private CheckinComment comment;
    private boolean isCreate;
    /**
     * Shared between onAdded and the API callbacks, which both edit its comment list.
     */
    private Activity2 feed;

    public CheckinCommentJob(String checkinId, CheckinComment comment, boolean isCreate, Activity2 feed) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("checkincomment_action"));
        this.checkinId = checkinId;
        this.comment = comment;
        this.isCreate = isCreate;
        this.feed = feed;
        // Sets the current user on the comment at construction, before onAdded() shows it locally.
        this.comment.setUser(AppPreferences.getCurrentUser(WelreTorApplication.getInstance()));
    }

    @Override
    public void onAdded() {

        // Offline mode tags the comment SYNCING, otherwise NOT_SYNCED.
        if (ImageUtils.isOfflineMode(WelreTorApplication.getInstance())) {
            comment.setEntity(SyncState.SYNCING);
        } else {
            comment.setEntity(SyncState.NOT_SYNCED);
        }

        if (isCreate) {
            handleCreate();
        } else {
            handleDelete();
        }
    }

    @Override
    public void onRun() {

        if (isCreate) {

            ApiFacade.saveEntity(checkinId, comment, new ApiResponseListener<CheckinComment>() {
                @Override
                protected void onSuccess(ApiResponse<CheckinComment> response) {
                    Logger.info("CheckinCommentJob", "create comment SUCCESS: " + String.valueOf(response.getValue()));
                    // Removes the earlier local comment, then swaps in the server copy and adds it
                    // to the feed.
                    removeFromFeed();
                    // From here the field points to the server copy, so handleCreate adds that
                    // object, not the local one.
                    comment = response.getValue();
                    comment.setEntity(SyncState.SYNC_COMPLETE);
                    handleCreate();
                }

                @Override
                protected void onApiError(StatusCodeError statusCodeError) {
                    super.onApiError(statusCodeError);
                    Logger.info("CheckinCommentJob", "create comment FAIL: " + String.valueOf(comment));
                    // The comment added in onAdded stays in the feed; only a save runs.
                    refreshFeed();
                }
            });

        } else {

            ApiFacade.deleteLink(checkinId, comment.getId(), new ApiResponseListener<Void>() {
                @Override
                protected void onSuccess(ApiResponse<Void> response) {
                    Logger.info("CheckinCommentJob", "delete comment SUCCESS: " + String.valueOf(comment));
                }

                @Override
                protected void onApiError(StatusCodeError statusCodeError) {
                    super.onApiError(statusCodeError);
                    Logger.info("CheckinCommentJob", "delete comment FAIL: " + String.valueOf(comment));
                    // A comment removed in onAdded is not put back; the feed is saved as it is.
                    refreshFeed();
                }
            });
        }
    }

    @Override
    protected void onCancel(int currentRunCount, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Throwables from onRun are not retried.
        return RetryConstraint.CANCEL;
    }

    /**
     * Creates the list when the feed has none and stores it back; duplicates are not checked.
     */
    private void addToFeed() {
        List<CheckinComment> comments = feed.getComments();
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(comment);
        feed.setComments(comments);
    }

    /**
     * Matches first by identity, then by id, and stores the list back on every path, even when
     * nothing matched.
     */
    private void removeFromFeed() {
        List<CheckinComment> comments = feed.getComments();
        if (comments != null) {
            Iterator<CheckinComment> iter = comments.iterator();
            while (iter.hasNext()) {
                CheckinComment item = iter.next();
                // The identity check finds the exact object addToFeed added, even if its id is
                // null, and returns at once.
                if (item == comment) {
                    iter.remove();
                    feed.setComments(comments);
                    return;
                }
                // Items with a null id are skipped by the id check.
                String itemId = item.getId();
                if (itemId != null && itemId.equals(comment.getId())) {
                    // only the first comment with a matching id is removed
                    iter.remove();
                    break;
                }
            }
        }
        feed.setComments(comments);
    }

    private void handleDelete() {
        removeFromFeed();
        refreshFeed();
    }

    private void handleCreate() {
        addToFeed();
        refreshFeed();
    }

    /**
     * Each call starts a new ActivitySaveTask on the shared feed.
     */
    private void refreshFeed() {
        new ActivitySaveTask(WelreTorApplication.getInstance(), feed).execute();
    }
}
