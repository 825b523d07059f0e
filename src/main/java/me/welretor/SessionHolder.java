/*
 * Keeps one process-wide AppBundle session loaded from AppPreferences and reloads it whenever the
 * system locale changes. getInstance creates the holder and registers the locale receiver on first
 * use. release unregisters that receiver and drops the instance, so the next getInstance builds a
 * fresh one.
 */
package me.welretor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.welretor.model.AppBundle;

public class SessionHolder {

    private Context context;
    private AppBundle session;
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadSession();
        }
    };
    private static SessionHolder instance;

    private SessionHolder(Context context) {
        this.context = context;
        reloadSession();
    }

    public static SessionHolder getInstance(Context context) {
        if(instance == null) {
            // Only the application context is kept and used for registration, so neither the
            // holder nor the receiver holds on to an activity.
            context = context.getApplicationContext();
            instance = new SessionHolder(context.getApplicationContext());

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(instance.localeReceiver, filter);
        }

        return instance;
    }

    public AppBundle getSession() {
        return session;
    }

    public static void release() {
        if(instance != null) {
            instance.context.unregisterReceiver(instance.localeReceiver);
            instance.session = null;
            instance.context = null;
            instance = null;
        }
    }

    public void reloadSession() {
        session = AppPreferences.loadEventConfig(context);
    }

    public String getToken() {
        // Fails with a NullPointerException if no session was loaded.
        return session.getId();
    }
}
