/*
 * Turns a sensed beacon into a local notification. When notifyBeacons has a BeaconMessage, it
 * posts that message at once, opening through BeaconMessageActionActivity, and records a
 * "scheduled" notification metric. Without a message, the beacon key is used as an item id. The
 * item's name is read from the content provider on an AsyncTask, and back on the main thread an
 * item notification opening through ShowupAndShowItemActionActivity is posted, but only if a name
 * was found. Notification ids are hashCode values of the message id or item id, so a second
 * notification for the same id replaces the first.
 */
package me.welretor.ibeacon;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.ItemsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BeaconMessage;
import me.welretor.notification.ChannelType;
import me.welretor.notification.NotificationChannels;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

public class BeaconNotifier {

    /**
     * A raw AsyncTask: doInBackground runs queryItemName off the main thread, and onPostExecute
     * hands the result to onNameLoaded on the main thread. itemId is written in the background
     * step and read later in onNameLoaded.
     */
    private class ItemNameLookupTask extends AsyncTask {
        private String itemId;

        @Override
        protected Object doInBackground(Object[] params) {
            return queryItemName((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNameLoaded((String)result);
        }

        /**
         * Only params[0] is used. The result is null when the query returns no row, and the name
         * is taken from column 4 of the item detail projection.
         */
        protected String queryItemName(String... params) {
            this.itemId = params[0];

            String itemName = null;
            Cursor cursor = context.getContentResolver().query(
                    ItemsTable.getUri(itemId),
                    ListQueries.ItemDetailColumns.itemDetailColumns,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                int nameIndex = 4;
                itemName = cursor.getString(nameIndex);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();

            return itemName;
        }

        /**
         * When no item row exists the name is null, so nothing is posted for that beacon.
         */
        protected void onNameLoaded(String name) {
            super.onPostExecute(name);

            if (name != null) {
                showItemNotification(this.itemId, name);
            }
        }
    }

    /**
     * BeaconRangeNotifier passes the application context here, and every notification and query in
     * this class uses it.
     */
    private Context context;

    BeaconNotifier(Context context) {
        this.context = context;
    }

    /**
     * A null message sends control down the item lookup path, which records no metric.
     */
    protected void notifyBeacons(BeaconWrapper beaconWrapper, BeaconMessage message) {
        if (message != null) {
            showBeaconNotification(beaconWrapper, message);
            trackBeaconNotification(beaconWrapper, message, "scheduled");
        } else {
            lookupItem(beaconWrapper);
        }
    }

    private void showBeaconNotification(BeaconWrapper beaconWrapper, BeaconMessage message) {
        // The PendingIntent request code is the wrapper's hashCode, so different beacons get
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and
        // FLAG_ONE_SHOT lets it fire once.
        Intent intent = BeaconMessageActionActivity.createIntent(context, message.getActionButtonLink(), message.getId(), beaconWrapper.toAnalyticsBeacon());

        NotificationChannels notificationChannels = NotificationChannels.getInstance();
        // setDefaults(-1) turns on every default (sound, vibration, lights), and auto-cancel
        // removes the notification when it is tapped.
        NotificationCompat.Builder notificationBuilder = notificationChannels.createBuilder(ChannelType.BEACON_ALERTS)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setColor(UiUtils.getActionBarColor(context))
                .setDefaults(-1)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentIntent(PendingIntent.getActivity(context, beaconWrapper.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message.getBody()));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Any exception from posting is logged instead of thrown, so a failed post doesn't
            // stop trackBeaconNotification from running afterwards.
            notificationManager.notify(message.getId().hashCode(), notificationBuilder.build());
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses the two-argument createIntent, which sets no "fromnotificationpane" flag, so a tap on
     * this notification sends no item action metric.
     */
    private void showItemNotification(String itemId, String itemName) {
        Intent intent = ShowupAndShowItemActionActivity.createIntent(context, itemId);
        NotificationChannels notificationChannels = NotificationChannels.getInstance();
        NotificationCompat.Builder builder = notificationChannels.createBuilder(ChannelType.BEACON_ALERTS)
                .setColor(UiUtils.getActionBarColor(context))
                .setContentTitle(context.getString(R.string.beacon_notification_title))
                .setContentText(context.getString(R.string.beacon_notification_content, itemName))
                .setCategory("event")
                .setDefaults(-1)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.notifications_icon);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is itemId.hashCode(), the same value ShowupAndShowItemActionActivity passes to
        // cancel when the notification is opened.
        notificationManager.notify(itemId.hashCode(), builder.build());
    }

    /**
     * The beacon's key is taken as the item id, and the lookup finishes asynchronously.
     */
    protected void lookupItem(BeaconWrapper beaconWrapper) {
        String itemId = beaconWrapper.getKey();
        new ItemNameLookupTask().execute(new String[]{itemId});
    }

    /**
     * state is stored as given; the shown callers pass only "scheduled". Source is always "local".
     */
    private void trackBeaconNotification(BeaconWrapper beaconWrapper, BeaconMessage message, String state) {
        MetricBuilder.create()
            .withMetricType("notification")
            .withIdentifier("beacon")
            .withProperty("MessageId", (Object) message.getId())
            .withProperty("Type", (Object) message.getTypeName())
            .withProperty("Beacon", beaconWrapper.toAnalyticsBeacon())
            .withProperty("State", (Object) state)
            .withProperty("Source", (Object) "local")
            .send();
    }
}
