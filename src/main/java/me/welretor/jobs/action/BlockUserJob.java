/*
 * Toggles whether a chat user is blocked and keeps the local ChannelBlockedUser table in step with
 * the server. The blocked flag is the state before the toggle: false means block and true means
 * unblock. Both local writes go through the application's ContentResolver, and each API error
 * applies the opposite local write.
 */
package me.welretor.jobs.action;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.jobs.JobPriority;

/**
 * Toggles a chat user block: onAdded() writes the change locally, onRun() sends it, and an API error undoes
 * the local write.
 */
public class BlockUserJob extends Job {

    private ChannelBlockedUser user;
    /**
     * For example, blocked=false inserts the user row in onAdded() and calls blockUser, while
     * blocked=true deletes the row and calls unblockUser.
     */
    private boolean blocked;

    @Inject
    transient ChatService service;

    /**
     * A null blocked argument throws NullPointerException when it is unboxed into the field.
     */
    public BlockUserJob(ChannelBlockedUser user, Boolean blocked) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("block_user_action"));

        this.user = user;
        this.blocked = blocked;
        // Injection happens at construction and again in onRun(), because the transient service does
        // not survive serialization of the job.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }


    @Override
    public void onAdded() {
        if (!blocked) {
            insertLocalBlock();
        } else {
            deleteLocalBlock(user.getUserId());
        }
    }

    @Override
    public void onRun() throws Throwable {
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        if (!blocked) {
            service.blockUser(user.getUserId(), new ApiResponseListener<Void>() {
                // Nothing to do on success, because the local write from onAdded() already
                // matches.
                @Override
                protected void onSuccess(ApiResponse<Void> response) {

                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    super.onApiError(error);
                    // Undoes the local insert from onAdded() when the server rejects the block.
                    deleteLocalBlock(user.getUserId());
                }
            });
        } else {
            service.unblockUser(user.getUserId(), new ApiResponseListener<Void>() {
                @Override
                protected void onSuccess(ApiResponse<Void> response) {

                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    super.onApiError(error);
                    // Puts the deleted row back when the server rejects the unblock.
                    insertLocalBlock();
                }
            });
        }
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        // Every throwable cancels the job.
        return RetryConstraint.CANCEL;
    }

    private void insertLocalBlock() {
        // The row comes from the stored user's toContentValues(), so the reinsert after a failed
        // unblock writes the same values the job was built with.
        WelreTorApplication.getInstance().getContentResolver().insert(ChannelBlockedUserTable.CONTENT_URI, user.toContentValues());
    }

    private void deleteLocalBlock(String userId) {
        // Deletes by user id through a per-user URI, with no extra selection.
        WelreTorApplication.getInstance().getContentResolver().delete(ChannelBlockedUserTable.getByUserIdUri(userId), null, null);
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }
}
