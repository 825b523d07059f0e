/*
 * Decides whether beacon scanning should run while a screen is resumed, then schedules or cancels
 * the beacon job service and the Bluetooth state monitor to match. A screen registers a lifecycle
 * observer, and each resume launches a main-thread coroutine. That coroutine checks the app
 * preference and the cloud-config flag, then queries the beacon message table on IO for a message
 * whose time window contains now. If one exists, it either starts scanning or asks the screen
 * once, through LocationPermissionCallback, for location permission. The observer also watches the
 * beacon table and reruns the check on changes until pause. setApplication must be called before
 * any other member, because application is lateinit.
 */
package me.welretor.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.AppPreferences
import me.welretor.config.ConfigKey
import me.welretor.db.provider.BeaconMessagesTable
import me.welretor.ibeacon.BeaconService
import me.welretor.ibeacon.BluetoothStateMonitor
import me.welretor.model.BeaconMessage
import me.welretor.ui.itemlists.ListQueries
import me.welretor.util.CloudConfigFileManager
import me.welretor.util.Logger
import java.lang.ref.WeakReference
import java.util.Date

object DDBeaconManager {

    /**
     * Limits the permission prompt to once per cycle; startObserving and table changes reset it.
     */
    private var askedForLocation = false

    @SuppressLint("StaticFieldLeak")
    private val beaconScanner = BluetoothStateMonitor()
    private lateinit var application: Application

    /**
     * Holds the latest check so that a new check, or a pause, cancels any check still running.
     */
    private var beaconJob: Job? = null

    fun setApplication(application: Application) {
        this.application = application
    }

    fun refresh() {
        refreshBeaconScanner()
    }

    fun startObserving(
        lifecycleOwner: LifecycleOwner,
        callback: LocationPermissionCallback
    ) {
        // Clearing the flag lets an explicit start prompt again even if an earlier cycle already
        // asked.
        askedForLocation = false
        checkIfBeaconServiceShouldBeStarted(lifecycleOwner.lifecycle, callback)
    }

    fun registerLifecycleObserver(
        lifecycleOwner: LifecycleOwner,
        callback: LocationPermissionCallback
    ) {
        lifecycleOwner.lifecycle.addObserver(
            MyLifecycleObserver(
                lifecycleOwner,
                callback
            )
        )
    }

    private fun isBeaconFeatureEnabledForApp(): Boolean {
        return AppPreferences.isBeaconNotifications(application)
    }

    private fun isBeaconEnabledInConfig(): Boolean {
        return !CloudConfigFileManager.isFlagEnabled(application, ConfigKey.DISABLE_BEACON_MESSAGE)
    }

    private fun hasCoarseLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkIfBeaconServiceShouldBeStarted(
        lifecycle: Lifecycle,
        callback: LocationPermissionCallback
    ) {
        // Weak references stop the GlobalScope coroutine from holding the screen or its callback;
        // a cleared reference just skips that step.
        val lifecycleRef = WeakReference(lifecycle)
        val locationPermissionCallbackRef = WeakReference(callback)

        beaconJob?.cancel()
        beaconJob = GlobalScope.launch(Dispatchers.Main) {
            val shouldCheckLocationService =
                if (isBeaconFeatureEnabledForApp() && isBeaconEnabledInConfig()) {
                    withContext(Dispatchers.IO) {
                        hasNearbyBeaconRecords()
                    }
                } else {
                    stopBeaconServiceIfRunning()
                    false
                }

            if (shouldCheckLocationService) {
                if (hasCoarseLocationPermission()) {
                    // The screen is rechecked after the IO query returns, so scanning starts only
                    // if it is still resumed.
                    if (lifecycleRef.get()?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                        refreshBeaconScanner()
                    }
                } else if (!askedForLocation) {
                    if (lifecycleRef.get()?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                        // The flag is set only when the prompt reaches a resumed screen, so a
                        // check that finds the screen paused can still ask later.
                        askedForLocation = true
                        locationPermissionCallbackRef.get()?.onAskForLocationPermission()
                    }
                }
            }
        }

    }

    /**
     * Unregisters the Bluetooth monitor and cancels the scheduled job, so nothing stays active
     * while beacons are disabled.
     */
    private fun stopBeaconServiceIfRunning() {
        beaconScanner.unregister()

        if (BeaconService.isJobScheduled(application)) {
            BeaconService.cancelJob(application)
        }
    }

    private fun refreshBeaconScanner() {

        beaconScanner.refreshState()

        // Do not attempt to start the job service if not bluetooth enabled
        if (beaconScanner.state == BluetoothAdapter.STATE_ON) {
            // start service if it is not running
            if (!BeaconService.isJobScheduled(application)) {
                BeaconService.scheduleService(application)
            }
        }

        // Reporting and registering happen whether or not Bluetooth is on or the job was
        // scheduled.
        beaconScanner.reportState()
        beaconScanner.register(application)

    }

    /**
     * Returns true at the first row whose window contains now, where a null start or end counts as
     * open. Example: start null and end one hour ahead gives true; start equal to now passes; end
     * equal to now is skipped, because now is not before it. A null cursor gives false.
     */
    private fun hasNearbyBeaconRecords(): Boolean {
        val cursor = application.contentResolver.query(
            BeaconMessagesTable.contentUri,
            ListQueries.BeaconMessageColumns.beaconMessageColumns,
            null,
            null,
            null
        )

        cursor?.use { c ->
            val date = Date()

            while (c.moveToNext()) {
                val bm = BeaconMessage(c)
                val startTime = bm.startTime
                val endTime = bm.endTime

                // continue if start time exists and is after current date
                // or if end time exists and is before current date;
                // else return true
                if (startTime != null && startTime.after(date)) {
                    continue
                } else if (endTime != null && !endTime.after(date)) {
                    continue
                } else {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Removes itself on pause, so each registration covers a single resume-pause cycle.
     */
    private class MyLifecycleObserver(
        lifecycleOwner: LifecycleOwner,
        private val callback: LocationPermissionCallback
    ) : LifecycleObserver {
        private val lifecycleOwnerRef = WeakReference(lifecycleOwner)
        private val callbackRef = WeakReference(callback)

        /**
         * Handler() uses the current thread's looper, so onChange is delivered on that thread.
         */
        private val contentObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                val activity = lifecycleOwnerRef.get() ?: return
                val preferenceChangeCallback = callbackRef.get() ?: return

                // A table change resets the flag so newly active messages can prompt again.
                askedForLocation = false
                checkIfBeaconServiceShouldBeStarted(activity.lifecycle, preferenceChangeCallback)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // checks whether the beacon service should be started
            lifecycleOwnerRef.get()?.let {
                checkIfBeaconServiceShouldBeStarted(it.lifecycle, callback)
            }

            // initializes the beacon observer
            application.contentResolver.registerContentObserver(
                BeaconMessagesTable.contentUri,
                true,
                contentObserver
            )
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            // Cancelling stops a pending check from starting the scanner or prompting after the
            // screen leaves the foreground.
            beaconJob?.cancel()

            lifecycleOwnerRef.get()?.lifecycle?.removeObserver(this)

            try {
                // Failures here are only logged, so pause handling still completes.
                application.contentResolver.unregisterContentObserver(contentObserver)
            } catch (e: Exception) {
                Logger.log("Error unregistering beacon uri observer: " + e.message)
            }
        }
    }

    interface LocationPermissionCallback {
        fun onAskForLocationPermission()
    }
}
