/*
 * Stand-in for SquiDB's SquidCursorLoader (com.yahoo.squidb.android.SquidCursorLoader), which the
 * app's sources call under the obfuscated name com.e.a.c.a_2. SquiDB is served by no registry, so
 * this stand-in is written from the app's callers (the DAOs make it, list screens run it through
 * LoaderManager) and keeps their names.
 *
 * An androidx Loader that runs a query on a background thread and delivers the cursor. With
 * a(uri) (setNotificationUri) the cursor watches that content URI, and a change notified on it
 * loads the query again. The loader owns its cursors: it closes the one a new result replaces,
 * a canceled one and the last one on reset.
 */
package com.e.a.c;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.e.a.a.c_2;
import com.e.a.a.d_2;
import com.e.a.b.p;

public class a_2<T extends com.e.a.a.a_2> extends AsyncTaskLoader<c_2<T>> {

    private final d_2 database;
    private final Class<T> modelClass;
    private final p query;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Uri notificationUri;
    private c_2<T> cursor;

    public a_2(Context context, d_2 database, Class<T> modelClass, p query) {
        super(context);
        this.database = database;
        this.modelClass = modelClass;
        this.query = query;
    }

    /** The content URI whose change notifications reload the query. */
    public void a(Uri uri) {
        this.notificationUri = uri;
    }

    @Override
    public c_2<T> loadInBackground() {
        c_2<T> result = database.a(modelClass, query);
        if (result != null) {
            // Runs the query now, on the background thread, rather than on first use.
            result.getCount();
            if (notificationUri != null) {
                result.setNotificationUri(getContext().getContentResolver(), notificationUri);
            }
            result.registerContentObserver(observer);
        }
        return result;
    }

    @Override
    public void deliverResult(c_2<T> data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        c_2<T> old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(c_2<T> data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
