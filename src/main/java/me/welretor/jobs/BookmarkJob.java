/*
 * Toggles a bookmark through a WaitlistController that this job owns and listens to. The
 * constructor reads the current state from CacheManager, onAdded applies the opposite state
 * locally, and onRun asks the controller to sync. The controller's callbacks post SYNC_COMPLETE on
 * each state change and detach the listener after a join succeeds or fails.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.common.WaitlistController;
import me.welretor.events.SyncState;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;

/**
 * Handler to add or remove a bookmark/favorite on a resource.
 */
public class BookmarkJob extends Job implements WaitlistController.WaitlistListener {

    private boolean bookmarked;
    private String bookmarkId;
    private Item bookmarkable;

    WaitlistController bookmarkSync;

    public BookmarkJob(Item bookmarkable) {
        this(bookmarkable, null);
    }

    public BookmarkJob(String bookmarkId) {
        this(null, bookmarkId);
    }

    private BookmarkJob(Item bookmarkable, String bookmarkId) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("bookmark_action"));
        this.bookmarkable = bookmarkable;
        this.bookmarkId = bookmarkId;
        // An item's own id overrides any id passed in; each public constructor supplies only one
        // of the two.
        if (this.bookmarkable != null) {
            this.bookmarkId = this.bookmarkable.getId();
        }
        // Read once at construction, so the toggle direction is fixed when the job is built, not
        // when it runs.
        bookmarked = CacheManager.getInstance().isBookmarked(this.bookmarkId);
        bookmarkSync = new WaitlistController(bookmarkable, this.bookmarkId);
        bookmarkSync.setListener(this);
    }

    @Override
    public void onStateChanged() {
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, this));
    }

    @Override
    public void onJoinSuccess(ItemFavorite favorite) {
        // The listener is detached after either join outcome; onLeaveFailure leaves it attached.
        bookmarkSync.clearListener();
    }

    @Override
    public void onJoinFailure(StatusCodeError error) {
        bookmarkSync.clearListener();
    }

    @Override
    public void onLeaveFailure(StatusCodeError error) {
    }

    @Override
    public void onAdded() {
        bookmarkSync.updateState(!bookmarked, false);

    }

    @Override
    public void onRun() throws Throwable {
        bookmarkSync.toggleWaitlist();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Throwables from onRun are not retried.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int currentRunCount, Throwable throwable) {

    }
}
