/*
 * On any broadcast, queues the CREATE work that reschedules alarms for every favorited agenda
 * item, but only once a user id is stored.
 */
package me.welretor.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.AppPreferences;

public class AgendaAlarmSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.hasUserId(context)) {
            Intent i = AgendaAlarmService.buildFavoritesIntent(context, "CREATE");

            AgendaAlarmService.startAgendaAlarmWork(context, i);
        }
    }

}
