/*
 * Tracks the download of React extension bundles by bundle URL and exposes each URL's state as
 * single-shot LiveData. downloadExtension checks the base version, registers a local broadcast
 * receiver when the first download becomes pending, and enqueues the URL with
 * DDReactDownloadService. The receiver maps each result broadcast back to that URL's state and
 * unregisters once none remain pending. setModuleState stores an already-finished state for a URL,
 * so a later downloadExtension call returns it without a new download. onCleared unregisters the
 * receiver.
 */
package me.welretor.reactsdk

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.LinkedHashMap
import me.welretor.reactsdk.events.SingleLiveEvent
import me.welretor.reactsdk.model.ExtensionInfo
import org.apache.commons.lang3.StringUtils

class ReactPluginViewModel(application: Application) : AndroidViewModel(application) {
    // Number of downloads still waiting for a result broadcast
    private var pendingCount = 0
    /**
     * Keyed by bundle URL. Once an entry is stored, downloadExtension returns it as is, so a URL
     * is requested again only if setModuleState replaces its entry.
     */
    private val moduleStates: MutableMap<String, SingleLiveEvent<DownloadState>> = LinkedHashMap()
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.getStringExtra("status_key")

            val url = intent.getStringExtra("url_to_download")
            if (url == null) {
                Log.w(TAG, "url is null")
                return
            }
            val state = moduleStates[url]
            if (state != null) {
                // Any status without "status_done" counts as a failure. If a bundle file already
                // exists on disk, the module can still run from that older copy.
                if (StringUtils.contains(status, "status_done")) {
                    state.value = DownloadState.MODULE_READY
                } else {
                    val file = ReactUtils.getBundleFile(url, this@ReactPluginViewModel.context)
                    state.value = if (file.exists())
                        DownloadState.MODULE_READY_BUT_STALE
                    else
                        DownloadState.ERROR_DOWNLOAD_FAILED
                }
                // The count reaches zero only after every enqueued URL has reported back. The
                // receiver then stops listening until the next download registers it again.
                pendingCount--
                if (pendingCount == 0) {
                    unregisterReceiver()
                }
            } else {
                Log.d(TAG, "A URL was returned that wasn't requested: $url")
            }
        }
    }

    fun downloadExtension(extension: ExtensionInfo): LiveData<DownloadState> {
        val context = context

        val url = extension.getBundleUrl(context.resources)

        var state = moduleStates[url]
        if (state == null) {
            state = SingleLiveEvent()

            // An unsupported base version gets a final error state and is stored without being
            // enqueued or changing pendingCount.
            if (!isBaseVersionSupported(extension)) {
                state.value = DownloadState.ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED
            } else {
                // Registering only when the count rises from zero keeps the receiver from being
                // registered twice.
                if (pendingCount == 0) {
                    LocalBroadcastManager.getInstance(context)
                            .registerReceiver(
                                    downloadReceiver,
                                    IntentFilter(
                                            "me.welretor.reactsdk.DDReactDownloadService"))
                }

                state.value = DownloadState.DOWNLOADING
                DDReactDownloadService.enqueueDownload(context, url)
                pendingCount++
            }

            moduleStates[url] = state
        }
        return state
    }

    fun setModuleState(url: String, state: DownloadState) {
        when (state) {
            DownloadState.MODULE_READY, DownloadState.MODULE_READY_BUT_STALE, DownloadState.ERROR_DOWNLOAD_FAILED -> {
                val stateObj = SingleLiveEvent<DownloadState>()
                stateObj.value = state
                moduleStates[url] = stateObj
            }
            else -> {
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        unregisterReceiver()
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver)
    }

    private val context: Context
        get() = getApplication()

    private fun isBaseVersionSupported(moduleInfo: ExtensionInfo): Boolean {
        val version = context.getString(R.string.react_plugin_base_bundle_version)
        // The extension must list the exact version string from resources. For example,
        // baseVersions ["3"] matches only when that resource is "3".
        return moduleInfo.baseVersions.contains(version)
    }

    companion object {
        private const val TAG = "ReactPluginViewModel"
    }

    enum class DownloadState {
        DOWNLOADING,
        ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED,
        ERROR_DOWNLOAD_FAILED,
        MODULE_READY_BUT_STALE,
        MODULE_READY
    }
}
