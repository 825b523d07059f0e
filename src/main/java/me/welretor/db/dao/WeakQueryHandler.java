/*
 * Runs content resolver queries and inserts off the caller's thread and passes their results to a
 * QueryCallback that is held only weakly.
 */
package me.welretor.db.dao;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Convenience class as an AsyncQueryHandler to hold onto a WeakReference of the
 * listener to handle the querying response. WeakReferences prevent memory leaks
 */
public class WeakQueryHandler extends AsyncQueryHandler {

	private WeakReference<QueryCallback> listener;

	public WeakQueryHandler(Context context, QueryCallback listener) {
		super(context.getContentResolver());
		this.listener = new WeakReference<>(listener);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Returns null once the callback has been garbage collected.
		QueryCallback callback = listener.get();
		if (callback != null) {
			// A delivered cursor becomes the callback's to close.
			callback.onQueryResult(token, cookie, cursor);
		} else {
			// With no receiver left, the cursor is closed here, since nothing else gets it.
			if (cursor != null) cursor.close();
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		QueryCallback callback = listener.get();
		// With no callback, the insert result is dropped.
		if (callback != null) {
			callback.onInsertResult(token, cookie, uri);
		}
	}

	public interface QueryCallback {
		void onQueryResult(int token, Object cookie, Cursor cursor);
		void onInsertResult(int token, Object cookie, Uri uri);
	}
}
