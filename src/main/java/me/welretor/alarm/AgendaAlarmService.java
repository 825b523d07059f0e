/*
 * Schedules and cancels wake-up alarms that trigger AgendaAlarmReceiver ten minutes before
 * favorited agenda items start, and clears any notification already posted for them. CREATE and
 * CANCEL handle every favorite id carried in the intent: they query the items content provider and
 * turn each row into an Item. CREATESINGLE and CANCELSINGLE act on one serialized Item. Each
 * alarm's PendingIntent is keyed by the item id, so a cancel can rebuild the matching intent from
 * the Item alone. Creating an alarm needs both a remote config flag and a user preference;
 * cancelling needs neither.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.JobIntentService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.ItemsTable;
import me.welretor.events.AgendaEvents;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.Logger;

public class AgendaAlarmService extends JobIntentService {

    private AlarmManager alarmManager;

    public static Intent buildBusinessIntent(Context context, Item item, String action) {
        Intent i = new Intent(context, AgendaAlarmService.class);
        i.setAction(action);
        i.putExtra("BUSINESS", item);
        return i;
    }

    /**
     * With no favorites cache, no id list is attached, and the service then treats the list as
     * empty and does nothing. The cast needs getAgendaIds() to return an ArrayList at runtime.
     */
    public static Intent buildFavoritesIntent(Context context, String action) {
        Intent i = new Intent(context, AgendaAlarmService.class);
        i.setAction(action);
        if (CacheManager.getFavoritesCache() != null) {
            i.putStringArrayListExtra("favorite_id", (ArrayList<String>) CacheManager.getFavoritesCache().getAgendaIds());
        }
        return i;
    }

    public static void startAgendaAlarmWork(Context context, Intent i) {
        enqueueWork(context, AgendaAlarmService.class, R.id.job_id_agenda_alarm_service, i);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        String action = intent.getAction();
        // These defaults make missing extras do nothing: an empty list makes queryFavoriteSessions
        // return null, and a null item fails hasStartTime.
        ArrayList<String> favorites = new ArrayList<>();
        Item business = null;
        if (intent.getExtras() != null) {
            if (intent.getExtras().get("BUSINESS") != null) {
                business = (Item) intent.getExtras().get("BUSINESS");
            }
            if (intent.getExtras().get("favorite_id") != null) {
                favorites = intent.getExtras().getStringArrayList("favorite_id");
            }
        }

        // The flag gates only the two create actions, so cancels still run and existing alarms can
        // be removed when notifications are switched off remotely.
        Boolean isNotificationsEnabled = CloudConfigFileManager.isFlagEnabled(getApplicationContext(), ConfigKey.SESSION_NOTIFICATIONS_ENABLED);

        if ("CREATE".equals(action) && (isNotificationsEnabled)) {
            scheduleFavoriteAlarms(favorites);
        } else if ("CREATESINGLE".equals(action) && (isNotificationsEnabled)) {
            scheduleAlarm(business);
        } else if ("CANCEL".equals(action)) {
            cancelFavoriteAlarms(favorites);
        } else if ("CANCELSINGLE".equals(action)) {
            cancelAlarm(business);
        }
    }

    /**
     * An exception on any row is logged and ends the loop over the remaining rows; the cursor is
     * closed either way.
     */
    private void scheduleFavoriteAlarms(ArrayList<String> favorites) {
        Cursor favoritesCursor = queryFavoriteSessions(favorites);

        try {
            if (favoritesCursor != null) {
                if (favoritesCursor.moveToFirst()) {
                    do {
                        Item business = new Item(favoritesCursor, false);
                        setAlarm(business);
                    } while (favoritesCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Logger.error(Logger.TAG, ex.toString(), ex);
        } finally {
            if (favoritesCursor != null) {
                favoritesCursor.close();
            }
        }
    }

    private void scheduleAlarm(Item item) {
        setAlarm(item);
    }

    private void cancelFavoriteAlarms(ArrayList<String> favorites) {
        Cursor favoritesCursor = queryFavoriteSessions(favorites);
        try {
            if (favoritesCursor != null) {
                if (favoritesCursor.moveToFirst()) {
                    do {
                        Item item = new Item(favoritesCursor, false);
                        cancelAlarmAndNotification(item);
                    } while (favoritesCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Logger.error(Logger.TAG, ex.toString(), ex);
        } finally {
            if (favoritesCursor != null) {
                favoritesCursor.close();
            }
        }

        // Posted even when the list was empty or the query failed.
        EventBus.getDefault().post(new AgendaEvents.FavoriteAlarmsCancelled());
    }

    private void cancelAlarm(Item item) {
        cancelAlarmAndNotification(item);
    }

    /**
     * Needs the agenda notification preference and a start date, and skips items whose start has
     * already passed. The trigger is ten minutes before the start, so a 10:00 start rings at 9:50.
     * Only the start is checked, so an item starting in 4 minutes gets a trigger 6 minutes in the
     * past, which AlarmManager fires at once.
     */
    private void setAlarm(Item item) {
        if (AppPreferences.isAgendaNotification(getApplicationContext()) && hasStartTime(item)) {
            if (DateUtils2.isInFuture(item.getStartDate())) {
                long alarmTime = item.getStartDate().getTime();
                // From API 23, setAndAllowWhileIdle lets the alarm fire while the device is in
                // Doze; older versions use plain set.
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime - (10 * DateUtils.MINUTE_IN_MILLIS), createAlarmPendingIntent(item));
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime - (10 * DateUtils.MINUTE_IN_MILLIS), createAlarmPendingIntent(item));
                }
            }
        }
    }

    /**
     * The cancel matches because createAlarmPendingIntent gives the same action, component and
     * request code for the item, and AlarmManager ignores extras when matching. The notification
     * id is the one AgendaAlarmReceiver posted with.
     */
    private void cancelAlarmAndNotification(Item item) {
        if (hasStartTime(item)) {
            alarmManager.cancel(createAlarmPendingIntent(item));
            cancelNotification(item.getId().hashCode());
        }
    }

    private void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Returns null for an empty list or a failed query, and callers check for that. The order puts
     * rows without a start date last, then sorts by start date and then by case-insensitive name.
     */
    private Cursor queryFavoriteSessions(List<String> favorites) {
        try {
            if (!favorites.isEmpty()) {
                return getContentResolver().query(ItemsTable.getAgendaIdsUri(favorites),
                                                  ListQueries.ItemDetailColumns.itemDetailColumns, null, null,
                                                  "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE NOCASE ");
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.error(Logger.TAG, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Using the item id as the action makes each item's Intent distinct under Intent.filterEquals.
     * FLAG_UPDATE_CURRENT refreshes the extras that AgendaAlarmReceiver reads when an item is
     * rescheduled. Callers check hasStartTime first, because the start date is dereferenced here.
     */
    private PendingIntent createAlarmPendingIntent(Item item) {
        Intent i = new Intent(this, AgendaAlarmReceiver.class);
        long time = item.getStartDate().getTime();
        i.setAction(item.getId());
        i.putExtra("itemName", item.getName());
        i.putExtra("itemId", item.getId());
        i.putExtra("time", time);
        return PendingIntent.getBroadcast(this, item.getId().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean hasStartTime(Item item) {
        return item != null && item.getStartDate() != null;
    }
}
