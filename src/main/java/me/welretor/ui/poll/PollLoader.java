/*
 * Loads polls from the PollTable content provider on a background thread and hands them to the UI
 * as a PollResult. A PollQuery picks the URI: all polls, the polls of one item, or one poll by id.
 * The loader caches its last result and redelivers it on restart. It registers a content observer
 * on the first start, so that later provider changes trigger a reload, and it drops both the cache
 * and the observer on reset.
 */
package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import me.welretor.db.provider.PollTable;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends the raw AsyncTaskLoader type, which is why the overrides below take and return Object.
 */
public class PollLoader extends androidx.loader.content.AsyncTaskLoader {

    public static final int LOADER_ID = 1502;


    private static final String TAG = ClassNames.getClassName(PollLoader.class);

    public enum PollQueryScope {GLOBAL, ITEM, SINGLE_POLL }

    /**
     * Cached last result, redelivered whenever loading restarts and cleared on reset.
     */
    private PollResult result;
    private PollQuery query;
    /**
     * Created on the first start and unregistered on reset, so at most one observer is ever
     * registered.
     */
    private PollContentObserver observer;

    public PollLoader(Context context, PollQuery query) {
        super(context);
        this.query = query;
    }

    // Result delivery from the base loader
    @Override
    public void deliverResult(Object o) {
        // The cast holds because loadInBackground only ever returns a PollResult.
        deliverPolls((PollResult) o);
    }

    // Background load entry point
    @Override
    public Object loadInBackground() {
        return loadPolls();
    }

    public PollResult loadPolls() {
        try {
            return queryPolls(getContext().getContentResolver());

        } catch (Exception e) {
            // Any failure, including the IllegalArgumentException from getContentUri, becomes an
            // error result with status 2 instead of reaching the loader framework.
            Logger.error(TAG, e.getMessage(), e);
            return new PollResult(2);
        }
    }

    public void deliverPolls(PollResult result) {
        // After a reset, a non-null result that arrives late is dropped without being cached.
        if (isReset()) {
            if (result != null) {
                return;
            }
        }

        this.result = result;

        // While the loader is stopped, the result is only cached; onStartLoading delivers it on
        // the next start.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.result != null) {
            deliverPolls(this.result);
        }

        if (this.observer == null) {
            this.observer = new PollContentObserver(this);
            // The same URI getContentUri picks for the query is watched, without descendants. A
            // blank id for an ITEM or SINGLE_POLL scope therefore throws here on the first start.
            getContext().getContentResolver().registerContentObserver(getContentUri(), false, this.observer);
        }

        // Reloads when the observer flagged a change while the loader was stopped, or when nothing
        // has been loaded yet.
        if (takeContentChanged() || this.result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (this.result != null) {
            this.result = null;
        }

        // Unregistering and nulling the observer lets the next onStartLoading register a fresh
        // one.
        if (this.observer != null) {
            getContext().getContentResolver().unregisterContentObserver(this.observer);
            this.observer = null;
        }
    }

    private PollResult queryPolls(ContentResolver resolver) {
        // The CASE joins the SQLite epoch seconds with the three millisecond digits cut from '%f',
        // which gives the current time in milliseconds, and compares it with the stored dates.
        // Ended polls rank 3, polls not yet started rank 2 and running polls rank 1. Within a rank
        // the rows sort by start date, then by name ignoring case.
        String orderBy = "CASE WHEN poll_end_date < strftime('%s','now') || substr(strftime('%f','now'),4) THEN 3 WHEN poll_start_date > strftime('%s','now') || substr(strftime('%f','now'),4) THEN 2 ELSE 1 END, poll_start_date ASC, poll_name COLLATE NOCASE, poll_name DESC";
        PollResult ret = null;

        Cursor localCursor = resolver.query(getContentUri(), PollResult.PollColumns.COLUMNS, null, null, orderBy);
        // A null cursor and an empty cursor both give status 3, no data.
        if (localCursor == null) {
            return new PollResult(3);
        }
        try {
            if (!localCursor.moveToFirst()) {
                return new PollResult(3);
            }
            ret = new PollResult(localCursor);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            ret = new PollResult(2);

        } finally {
            // Closes the cursor on every path, including the early empty return, after PollResult
            // has copied the rows into Poll objects.
            localCursor.close();
        }

        return ret;
    }

    private Uri getContentUri() {
        Uri uri;
        // Only the id matching the scope is read: ITEM uses itemId, SINGLE_POLL uses pollId, and
        // GLOBAL, or any other scope, uses neither.
        switch (this.query.scope) {
            case ITEM:
                String itemId = this.query.itemId;

                if (StringUtils.isBlank(itemId)) {
                    throw new IllegalArgumentException("Item Poll Query needs a valid itemId");
                }

                uri = PollTable.getItemUri(itemId);
                break;

            case SINGLE_POLL:
                String pollId = this.query.pollId;

                if (StringUtils.isBlank(pollId)) {
                    throw new IllegalArgumentException("Single Poll Query needs a valid poll Id");
                }

                uri = PollTable.getUriForId(pollId);
                break;

            case GLOBAL:
            default:
                uri = PollTable.globalUri;
                break;
        }
        return uri;
    }


    /**
     * Holds the scope and the ids that getContentUri reads. An id that the scope does not use may
     * be null.
     */
    public static class PollQuery {
        protected PollQueryScope scope;

        protected String pollId;
        protected String itemId;

        public PollQuery(PollQueryScope scope, String pollId, String itemId) {
            this.scope = scope;
            this.pollId = pollId;
            this.itemId = itemId;
        }
    }

    private static class PollContentObserver extends ContentObserver {
        PollLoader loader;

        public PollContentObserver(PollLoader loader) {
            // With a no-argument Handler, onChange is posted to the looper of the thread that
            // constructs the observer.
            super(new Handler());
            this.loader = loader;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Loader.onContentChanged forces a load while the loader is started; otherwise it
            // records the change, which takeContentChanged picks up on the next start.
            loader.onContentChanged();
        }
    }
}
