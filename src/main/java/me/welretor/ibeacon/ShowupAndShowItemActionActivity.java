/*
 * A pass-through activity for item notifications. It reads the item id and, when the in-app flag
 * is set, sends an action metric. It asks the API for the item details and marks the item checked
 * in within the cache when they load. It then opens the item's deep link, cancels the notification
 * posted under itemId.hashCode(), and finishes.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.model.SessionAttendee;
import me.welretor.util.session.SessionAware;

public class ShowupAndShowItemActionActivity extends Activity implements SessionAware {

    /**
     * isInApp is stored as "fromnotificationpane", and only a true value makes onCreate send the
     * metric.
     */
    public static Intent createIntent(Context context, String itemId, boolean isInApp) {
        Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
        intent.putExtra("notificationitemid", itemId);
        intent.putExtra("fromnotificationpane", isInApp);
        return intent;
    }

    /**
     * No flag is stored here, so getBoolean returns false and no metric is sent; BeaconNotifier
     * uses this form.
     */
    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
        intent.putExtra("notificationitemid", itemId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();

        // With no extras, the activity just finishes.
        if (extras != null) {
            final String itemId = extras.getString("notificationitemid");

            if (getIntent().getExtras().getBoolean("fromnotificationpane")) {
                trackItemAction(itemId);
            }

            // The callback can run after the activity has finished; it only touches the cache.
            ApiFacade.loadDetails(itemId, new ApiResponseListener<SessionAttendee>() {
                @Override
                protected void onSuccess(ApiResponse<SessionAttendee> response) {
                    CacheManager.getInstance().markCheckedIn(itemId);
                }
            });

            startActivity(DeepLinkRouter.createIntent("dd://item/" + itemId, this, null));
            // Uses the same id BeaconNotifier posted the item notification under, so the tapped
            // notification is removed.
            cancelNotification(itemId.hashCode());

        }

        finish();
    }

    private void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    private void trackItemAction(String itemId) {
        MetricBuilder.create()
            .withMetricType("action")
            .withIdentifier("upcomingSessionsNotificationButton")
            .withProperty("ItemId", (Object) itemId)
            .withProperty("Type", (Object) "statusUpdate")
            .send();
    }
}
