/*
 * Posts the reminder notification for one agenda item when an alarm set by AgendaAlarmService
 * fires. It reads the item id, name and start time that the service's createAlarmPendingIntent put
 * into the intent. It builds a tap target that opens the item's screen and routes that target
 * through PushNotificationHandlerActivity by wrapping it in a second PendingIntent. The
 * notification id is the hash of the item id, which is the same id the service uses to cancel it.
 * So removing a favorite clears the notification, and a repeat alarm for the same item replaces
 * it.
 */
package me.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.welretor.activity.PushNotificationHandlerActivity;
import me.welretor.notification.ChannelType;
import me.welretor.notification.NotificationChannels;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

/**
 * This BroadcastReceiver receives a signal from the AlarmManager requesting a notification be posted to the user.
 */
public class AgendaAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String itemId = intent.getStringExtra("itemId");
        String itemName = intent.getStringExtra("itemName");
        // A missing time extra falls back to 0, the epoch, which is then formatted as the start
        // time.
        long time = intent.getLongExtra("time", 0);

        // The short time style follows the device locale; for example, a 14:30 start shows as 2:30
        // PM under US English and as 14:30 under German.
        String formattedTime = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
        String contentText = context.getResources().getString(R.string.starts_at) + " " + formattedTime;

        Intent resultIntent = ShowupAndShowItemActionActivity.createIntent(context, itemId, true);

        // The request code is the hash of the item id, so each item keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT swaps in the newest extras when the same item fires again.
        PendingIntent pendingIntent = wrapInPushIntent(context, PendingIntent.getActivity(context, itemId.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The same wrapped PendingIntent serves both the body tap and the check-in button, so both
        // take one route. A defaults value of -1 turns on every system default, and auto-cancel
        // dismisses the notification once it is tapped.
        Notification notification = NotificationChannels.getInstance().createBuilder(ChannelType.ALARM)
                                                        .setSmallIcon(R.drawable.ic_stat_agenda)
                                                        .setColor(UiUtils.getActionBarColor(context))
                                                        .setContentTitle(itemName)
                                                        .setContentText(contentText)
                                                        .setCategory("event")
                                                        .setDefaults(-1)
                                                        .setAutoCancel(true)
                                                        .setContentIntent(pendingIntent)
                                                        .addAction(R.drawable.ic_check,
                                                           context.getResources().getString(R.string.check_in), pendingIntent)
                                                        .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(itemId.hashCode(), notification);
    }

    /**
     * The inner PendingIntent travels as the PUSH_NOTIFICATION_INTENT_ARG extra, and the wrapper
     * is built from the application context.
     */
    private PendingIntent wrapInPushIntent(Context context, PendingIntent pi) {
        Intent recordMetricActivity = new Intent(context, PushNotificationHandlerActivity.class);
        recordMetricActivity.putExtra("PUSH_NOTIFICATION_INTENT_ARG", pi);
        // The request code follows the wrapped PendingIntent, so each item gets its own wrapper and
        // FLAG_CANCEL_CURRENT only replaces the previous wrapper for that same item.
        return PendingIntent.getActivity(context.getApplicationContext(), pi.hashCode(), recordMetricActivity, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
