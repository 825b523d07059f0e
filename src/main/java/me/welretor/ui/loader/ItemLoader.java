package me.welretor.ui.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.ItemRelationshipTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.util.Logger;

/**
 * Loads one item by id in the background, keeps the last result and redelivers it when started
 * again.
 */
public class ItemLoader extends androidx.loader.content.AsyncTaskLoader<ItemData> {
    private String itemId;
    private ItemData item;
    private ForceLoadContentObserver contentObserver;

    public ItemLoader(Context context, String itemId) {
        super(context);
        this.itemId = itemId;
    }

    /**
     * Loads the item that the loader publishes.
     */
    @Override
    public ItemData loadInBackground() {
        return loadItem();
    };

    /**
     * Called when there is new data to deliver to the client.
     */
    @Override
    public void deliverResult(ItemData data) {
        deliverItem(data);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (item != null) {
            // If we currently have a result available, deliver it immediately.
            deliverItem(item);
        }

        // If the observer w/ the Loader is not yet created, create and register it.
        if (contentObserver == null) {
            // The observer is made once and kept until the loader is reset, so repeated starts
            // do not stack observers.
            contentObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ItemsTable.getUri(itemId), false, contentObserver);
        }

        // Loads again when content changed while stopped or when no result has been kept yet;
        // otherwise the kept result from above is enough.
        if (takeContentChanged() || item == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Handles a request to reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Queries the item; returns null if the query fails.
     */
    public ItemData loadItem() {
        try {
            // Any failure here, including a missing context or resolver, becomes a null result
            // instead of crashing the loader thread.
            return queryItem(getContext().getContentResolver());
        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Keeps the result and hands it on to the superclass when the loader is started.
     */
    public void deliverItem(ItemData result) {
        // In this state a non-null result is dropped without being kept, so it never replaces the
        // kept item.
        if (isReset()) {
            // A non-null result is not needed in this state.
            if (result != null) {
                return;
            }
        }

        // Kept even when not started, so the next start can deliver it at once.
        item = result;

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    private ItemData queryItem(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(ItemsTable.getUri(itemId), ItemData.Columns.PROJECTION, null, null, null);

        // Check cursor can be opened
        if (cursor == null) {
            // A null cursor is reported the same way as no matching row, as state 3 with the
            // requested id.
            return new ItemData(3, itemId);
        }

        ItemData result = null;
        try {
            // Check one or more item exists.
            if (cursor.moveToFirst()) {
                result = new ItemData();
                result.readCursor(cursor);

                // State 1 marks a row that was found and read; state 2 marks a read failure, and
                // state 3 marks no row.
                result.setState(1);
                // Load speaker item IDs if any exist.
                attachSpeakerIds(result);
            } else {
                result = new ItemData(3, itemId);
            }

        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.getMessage(), e);
            result = new ItemData(2, itemId);
        } finally {
            // Closed on every path, including after a read failure, so the cursor is never leaked.
            cursor.close();
        }

        return result;
    }

    private void attachSpeakerIds(ItemData item) {
        // Speaker ids come from the relationship table, using this loader's id rather than the
        // item argument's.
        Uri uri = ItemRelationshipTable.getTargetUri(this.itemId, "SessionToSpeaker");
        Cursor cursor = getContext().getContentResolver().query(uri, new String[] {"items.id"}, null, null, null);
        // With no cursor the item keeps whatever speaker ids it already had.
        if (cursor == null) {
            return;
        }
        try {
            List<String> speakerIds = new ArrayList<String>();
            while (cursor.moveToNext()) {
                speakerIds.add(cursor.getString(0));
            }
            // Set only after every row is read; if a read fails part-way, no list is set at all.
            item.setSpeakerIds(speakerIds);

        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
    }
}
