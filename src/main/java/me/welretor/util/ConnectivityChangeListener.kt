/*
 * Watches network changes and tells a Listener on the main thread whether the device is online,
 * but only when that state changes. register subscribes a callback for networks with internet
 * access, and with validation on M and above. Each onAvailable or onLost schedules a check through
 * the main Handler. unregister cancels any pending check and the subscription; it must follow
 * register, since ConnectivityManager throws when asked to unregister a callback it does not hold.
 */
package me.welretor.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import me.welretor.util.offline.OfflineNetworkUtils

class ConnectivityChangeListener(context: Context, private val listener: Listener) {

    interface Listener {
        fun onConnectivityChanged(state: Boolean)
    }

    private enum class ConnectivityState {
        NONE, AVAILABLE, UNAVAILABLE
    }

    private val context = context.applicationContext
    /**
     * Starts as NONE, so the first check always notifies the listener, whichever way it goes.
     */
    private var connectivityState = ConnectivityState.NONE
    private val mainHandler = Handler(Looper.getMainLooper())
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connectivityRunnable = object : Runnable {
        override fun run() {
            // Online state is read again when the runnable runs, not taken from the callback that
            // scheduled it.
            if (checkOnline()) {
                Logger.log(LOG_TAG, "connected")
                if (connectivityState != ConnectivityState.AVAILABLE) {
                    connectivityState = ConnectivityState.AVAILABLE
                    listener.onConnectivityChanged(true)
                }
            }  else {
                Logger.log(LOG_TAG, "NOT connected")
                if (connectivityState != ConnectivityState.UNAVAILABLE) {
                    connectivityState = ConnectivityState.UNAVAILABLE
                    listener.onConnectivityChanged(false)
                }
            }
        }
    }

    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            scheduleConnectivityCheck()
        }

        override fun onLost(network: Network) {
            scheduleConnectivityCheck()
        }
    }

    fun register() {
        val request = NetworkRequest.Builder().run {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
            build()
        }
        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    fun unregister() {
        // Removing the pending runnable keeps the listener from being called after unregistering.
        mainHandler.removeCallbacks(connectivityRunnable)
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun scheduleConnectivityCheck() {
        // Dropping any pending check first turns a burst of callbacks into one check. Example:
        // onLost at 0 s while offline posts a check for 5 s. If onAvailable arrives at 2 s and the
        // device is online, that check is replaced by an immediate one, so no offline notification
        // is sent.
        mainHandler.removeCallbacks(connectivityRunnable)
        if (checkOnline()) {
            // Run instantly
            mainHandler.post(connectivityRunnable)
        } else {
            // Wait for a while to see if the connectivity will be back
            Logger.log(LOG_TAG, "waiting for $OFFLINE_WAIT_TIME ms to see if the connection will be back")
            mainHandler.postDelayed(connectivityRunnable, OFFLINE_WAIT_TIME)
        }
    }

    private fun checkOnline(): Boolean = OfflineNetworkUtils.isOnline(context)

    companion object {
        private const val OFFLINE_WAIT_TIME = 5000L
        private const val LOG_TAG = "DDConnectivityChangeListener"
    }
}
