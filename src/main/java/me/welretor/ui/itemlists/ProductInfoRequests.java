/*
 * Tracks product-info requests in two separate ways. A per-event SharedPreferences boolean keyed
 * "productInfoRequest_<itemId>" records locally that a request was made. requestProductInfo starts
 * an AsyncTask that reads the item row, sets its requested-information flag and writes it back
 * through the content provider. Afterwards it notifies the item's URIs so open lists reload. The
 * two preference methods are synchronized on the class.
 */
package me.welretor.ui.itemlists;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;

import me.welretor.AppPreferences;
import me.welretor.db.provider.ItemsTable;
import me.welretor.model.Item;
import me.welretor.util.prefs.DdSharedPreferences;

public class ProductInfoRequests {

    /** Stores the item's requested-information flag and notifies observers of the item URIs. */
    private static class ProductInfoRequestTask extends AsyncTask<String, Void, Void> {

        private Context context;
        private boolean updateExisting;

        public ProductInfoRequestTask(Context context, boolean updateExisting) {
            this.context = context;
            this.updateExisting = updateExisting;
        }

        /**
         * Runs on the AsyncTask background thread. Only params[0] is used as the item id. A null
         * cursor or a missing row changes nothing.
         */
        protected Void runRequest(String... params) {
            final String itemId = params[0];
            Uri itemUri = ItemsTable.getUri(itemId);

            Cursor itemCursor = context.getContentResolver().query(itemUri, ListQueries.ItemDetailColumns.itemDetailColumns, null, null, null);

            if (itemCursor != null) {
                if (itemCursor.moveToFirst()) {
                    Item item = new Item(itemCursor, false);
                    // The cursor is closed in both branches before any write, so no query cursor
                    // stays open.
                    itemCursor.close();

                    // Set to the value given at construction, so the task can also clear the flag.
                    item.setHasRequestedInformation(updateExisting);

                    ContentResolver cr = this.context.getContentResolver();
                    // The whole row is written back through insert on the item URI.
                    cr.insert(itemUri, item.toContentValuesWithComplete(true));
                    cr.notifyChange(itemUri, null);
                    // Besides the item URI, the one-element id list URI and the agenda id list URI
                    // are notified, so list queries covering this item reload too.
                    cr.notifyChange(ItemsTable.getIdsUri(Arrays.asList(item.getId())), null);
                    cr.notifyChange(ItemsTable.getAgendaIdsUri(Arrays.asList(item.getId())), null);
                } else {
                    itemCursor.close();
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return runRequest(params);
        }

    }

    public static synchronized boolean isProductInfoRequested(Context context, String itemId) {
        // Preferences are kept per event id, so the same item id in another event has its own
        // flag.
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
        return prefs.getBoolean(productInfoRequestKey(itemId), false);
    }

    public static synchronized void markProductInfoRequested(Context context, String itemId) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(productInfoRequestKey(itemId), true);
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        editor.apply();
    }

    public static void requestProductInfo(Context context, String itemId, boolean hasRequestedInformation) {
        new ProductInfoRequestTask(context, hasRequestedInformation).execute(itemId);
    }

    private static String productInfoRequestKey(String itemId) {
        return "productInfoRequest_"+itemId;
    }

}
