/*
 * Tracks one item's waitlist state and joins or leaves through ApiFacade. The constructor reads
 * the starting joined and notify flags from the user action cache, and toggleWaitlist sends the
 * request. WaitlistCallback routes the reply into updateState, which writes the cache, schedules
 * or cancels the item's agenda alarm, notifies content observers and tells the listener. Listener
 * callbacks fire only while a listener is set.
 */
package me.welretor.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.io.Serializable;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.ItemsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.notification.ChannelType;
import me.welretor.notification.NotificationChannels;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;

public class WaitlistController implements Serializable {

    private String itemId;
    private boolean joined;
    private boolean notifyOn;

    private Item item;

    private WaitlistListener listener;

    private WaitlistController() {

    }

    public WaitlistController(Item item, String itemId) {
        // These are the only assignments of joined and notifyOn, so every later call works from
        // the state captured here: joined from the bookmark flag, notifyOn from the waitlist flag.
        this.joined = CacheManager.getUserActionCache().isBookmarked(itemId);
        this.notifyOn = CacheManager.getUserActionCache().isWaitlisted(itemId);
        this.item = item;
        this.itemId = itemId;
    }

    public void setListener(WaitlistListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void toggleWaitlist() {
        final String currentUserId = AppPreferences.getUserId(WelreTorApplication.getInstance());

        // When not joined it calls loadSubscription, and when joined it calls
        // loadSubscriptionDetails. Each request gets a new WaitlistCallback.
        if(!joined) {
            ApiFacade.loadSubscription(currentUserId, itemId, new WaitlistCallback());
        }
        else {
            ApiFacade.loadSubscriptionDetails(currentUserId, itemId, new WaitlistCallback());
        }
    }

    public void updateState(boolean joined, boolean notify) {
        // Without an Item, only the cache, observers and listener are updated, because alarms need
        // the item.
        if(item != null) {
            updateAlarm(joined);
        }
        if(joined) {
            // Joining stores the notify flag in the cache; leaving removes the entry.
            CacheManager.getUserActionCache().setWaitlisted(itemId, notify);
        }
        else {
            CacheManager.getUserActionCache().removeWaitlisted(itemId);
        }
        // Observers of the items table are notified so they can re-read the new state.
        WelreTorApplication.getInstance().getContentResolver().notifyChange(ItemsTable.CONTENT_URI, null);
        if(listener != null) {
            listener.onStateChanged();
        }
    }

    private void updateAlarm(boolean joined) {
        // Only items with a start date get an alarm, and the agenda URI for the item's list is
        // also notified.
        if(item != null && item.hasStartDate()) {
            if (joined) {
                scheduleAlarm();
            } else {
                cancelAlarm();
            }
            Uri favoriteItemUri = ItemsTable.getAgendaUri(item.getListId(), null, null);
            WelreTorApplication.getInstance().getContentResolver().notifyChange(favoriteItemUri, null);
        }
    }

    private void cancelAlarm() {
        WelreTorApplication c = WelreTorApplication.getInstance();
        // The action string passed to buildBusinessIntent is the only difference from
        // scheduleAlarm.
        AgendaAlarmService.startAgendaAlarmWork(c, AgendaAlarmService.buildBusinessIntent(c, item, "CANCELSINGLE"));
    }

    private void scheduleAlarm() {
        WelreTorApplication c = WelreTorApplication.getInstance();
        AgendaAlarmService.startAgendaAlarmWork(c, AgendaAlarmService.buildBusinessIntent(c, item, "CREATESINGLE"));
    }

    private class WaitlistCallback extends ApiResponseListener<ItemFavorite> {


        @Override
        protected void onSuccess(ApiResponse<ItemFavorite> response) {
            handleJoinResponse(response);
        }

        @Override
        protected void onApiError(StatusCodeError error) {
            handleJoinError(error);
        }

        @Override
        protected void onNoConnection(StatusCodeError error) {
            // A no-connection reply goes to handleLeaveError, whichever direction was requested.
            handleLeaveError(error);
        }
    }

    private void handleJoinResponse(ApiResponse<ItemFavorite> response) {
        boolean isWaitlisted = false;
        // Only a non-null response whose value reports waitlisted counts; otherwise the notify
        // flag becomes false.
        if(response != null && response.getValue() != null && response.getValue().isWaitlisted()) {
            if(item != null) {
                showJoinNotification();
            }
            isWaitlisted = true;
        }
        if (isWaitlisted) {
            trackWaitlistSuccess();
        }
        // Applies the flipped join state. Starting unjoined with a waitlisted reply gives
        // updateState(true, true), which schedules the alarm and caches notify as on. A reply that
        // is not waitlisted gives updateState(true, false).
        updateState(!joined, isWaitlisted);
        if(listener != null) {
            listener.onJoinSuccess(response != null ? response.getValue() : null);
        }
    }

    private void handleJoinError(StatusCodeError error) {
        // Re-applies the state captured at construction, so the cache and observers return to it.
        updateState(joined, notifyOn);
        if(listener != null) {
            listener.onJoinFailure(error);
        }
    }

    private void handleLeaveError(StatusCodeError error) {
        // Applies the flipped join state locally while keeping the captured notify flag, then
        // reports onLeaveFailure.
        updateState(!joined, notifyOn);
        if(listener != null) {
            listener.onLeaveFailure(error);
        }
    }

    private void trackWaitlistSuccess() {
        MetricBuilder.create()
            .withMetricType("checkpoint")
            .withIdentifier("waitlistSuccess")
            .withProperty("ItemId", (Object) itemId)
            .send();
    }

    /**
     * Item ids must parse as int, because the id doubles as the notification id, so a repeat join
     * replaces the earlier notification for the same item.
     */
    private void showJoinNotification() {
        Context c = WelreTorApplication.getInstance();
        Intent intent = ItemDetailsFragmentActivity.newIntent(item.getId(), c, 0);
        // item.hashCode() serves as the PendingIntent request code. FLAG_UPDATE_CURRENT refreshes
        // an existing intent's extras, and FLAG_ONE_SHOT lets the intent fire only once.
        NotificationCompat.Builder builder = NotificationChannels.getInstance().createBuilder(ChannelType.GENERAL)
                .setContentTitle(c.getString(R.string.waitlist_joined_dialog_title))
                .setGroup("status")//group
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.bookmark_white)
                .setColor(UiUtils.getActionBarColor(c))
                .setContentIntent(PendingIntent.getActivity(c, item.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)) //Pending intent
                .setStyle(new NotificationCompat.BigTextStyle().bigText(c.getString(R.string.waitlist_joined_dialog_description, item.getName())));

        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Integer.parseInt(item.getId()), builder.build());
    }

    public interface WaitlistListener {
        void onStateChanged();

        void onJoinSuccess(ItemFavorite fav);

        void onJoinFailure(StatusCodeError error);
        void onLeaveFailure(StatusCodeError error);
    }
}
