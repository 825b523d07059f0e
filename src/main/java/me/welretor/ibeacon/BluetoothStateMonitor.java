/*
 * Tracks the Bluetooth adapter's state and reacts to changes. register attaches
 * StateChangeReceiver for ACTION_STATE_CHANGED; each broadcast updates the state field, and ON or
 * OFF then sends a state metric and schedules or cancels BeaconService. refreshState and getState
 * let callers read the state without a broadcast, and unregister detaches the receiver.
 */
package me.welretor.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.welretor.analytics.MetricBuilder;

public class BluetoothStateMonitor {
    private Context appContext;
    private boolean registered;
    private StateChangeReceiver receiver = new StateChangeReceiver();
    /**
     * Stays 0 when the device has no Bluetooth adapter, and reportState ignores that value.
     */
    private int state;

    public BluetoothStateMonitor() {
        if (BluetoothAdapter.getDefaultAdapter() != null){
            state = BluetoothAdapter.getDefaultAdapter().getState();
        }
    }

    public synchronized void register(Context context) {
        if (!registered) {
            // The application context is kept so that the receiver and the later BeaconService
            // calls do not depend on the lifetime of the caller's context.
            appContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            appContext.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public int getState() {
        return state;
    }


    /**
     * Collapses the state to ON or OFF, so a transitional state never survives a refresh; a
     * missing adapter counts as OFF.
     */
    public void refreshState() {
            if (BluetoothAdapter.getDefaultAdapter() != null &&
                    BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                state = BluetoothAdapter.STATE_ON;
            } else {
                state = BluetoothAdapter.STATE_OFF;
         }
    }

    public void reportState() {
        // Transitional states such as turning on or turning off send no metric.
        if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
            return;
        }

        MetricBuilder metric = MetricBuilder.create()
                .withMetricType("state")
                .withIdentifier("bluetooth");

        if (state == BluetoothAdapter.STATE_ON) {
            metric.withProperty("ToggledTo", (Object) "on");
        } else if (state == BluetoothAdapter.STATE_OFF) {
            metric.withProperty("ToggledTo", (Object) "off");
        }

        metric.send();
    }


    public synchronized void unregister() {
        if (appContext != null) {
                appContext.unregisterReceiver(receiver);
                appContext = null;
        }
        // Reset even when nothing was registered, so register can attach again.
        registered = false;
    }

    public class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra is treated as OFF. On ON the metric goes out before the service
                // is scheduled; on OFF the job is cancelled before the metric is sent.
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON){
                    reportState();
                    BeaconService.scheduleService(appContext);
                } else if (state == BluetoothAdapter.STATE_OFF){
                    BeaconService.cancelJob(appContext);
                    reportState();
                }
            }
        }
    }
}
