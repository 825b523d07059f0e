package me.welretor.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import me.welretor.AppPreferences
import me.welretor.WelreTorApplication
import me.welretor.SessionHolder
import me.welretor.api.ApiFacade
import me.welretor.api.auth.SharedPrefCredentialStore as SharedPrefIdentityCredentialStore
import me.welretor.api.callback.ApiCallback
import me.welretor.api.impl.request.ApiResponse
import me.welretor.api.services.StatusCodeError
import me.welretor.ui.util.PushNotificationHelper
import me.welretor.util.LandingPageManager
import me.welretor.util.Logger

/**
 * An extension of FirebaseMessagingService that will parse incoming payloads and handoff to PushNotificationHelper.
 */
class DDFcmService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.info(TAG, "Received: push")
        val payloads = remoteMessage.data

        // An empty data map means there is nothing to parse, so the message is only logged.
        payloads?.let {
            if (it.isNotEmpty()) {
                // Only the "payload" key is used; a missing key passes null on to the helper.
                handlePushPayload(it["payload"])
            }
        }
    }

    /**
     * This will manage actual setting of payload and parsing it in Push notification helper
     * @param pushPayload push payload exactly as it comes from server
     */
    private fun handlePushPayload(pushPayload: String?) {
        Logger.debug(TAG, "trying to parse: $pushPayload")
        // The helper decides whether the payload is shown at all.
        PushNotificationHelper(applicationContext, pushPayload).displayIfNeeded()
    }

    /** Basic checks for sanity:
     * 1. is access token  present?
     * 2. is user id present?
     * 3. is DDI initialized?
     * 4. Is there any landing page pending for presentation?
     * @return whether the device is eligible for receiving push notification
     */
    private val isEligibleForPush: Boolean
        get() {
            val credentialStore = SharedPrefIdentityCredentialStore(applicationContext)
            val credentials = credentialStore.credentials
            // All four checks must pass; a pending landing page alone blocks registration.
            return !credentials.accessToken.isNullOrBlank() && AppPreferences.hasUserId(applicationContext) && WelreTorApplication.getInstance().isInitialized && !LandingPageManager.INST.hasUnpresentedLandingPages(this) // skip if landing page is not presented yet
        }

    override fun onNewToken(token: String) {
        // Unregistering runs first, so the old token is dropped before the new one is registered.
        if (isEligibleForPush) {
            unregisterToken()
            registerToken(token)
        } else {
            // The new token is not stored here, so nothing is registered with the server until a
            // later token callback finds the device eligible.
            Logger.debug(TAG, "skipping token registration as either user is not logged in or access token is not yet available")
        }
    }

    /**
     * Network call to unregister the previously stored firebase token
     */
    private fun unregisterToken() {
        val existingToken = AppPreferences.getPushRegistrationId(applicationContext)
        // Returns early only for a stored token that is blank; a null token still goes on to the
        // call.
        if (existingToken != null && existingToken.isBlank()) {
            return
        }

        val token = SessionHolder.getInstance(applicationContext).token
        // The latch turns the async callback into a blocking wait, so registration starts only
        // after unregistering ends or times out.
        val latch = CountDownLatch(1)

        ApiFacade.ensureAccess(existingToken, token, object : ApiCallback<Boolean>() {
            override fun onCallSuccess(response: ApiResponse<Boolean>) {
                if (response.isSuccess) {
                    Logger.info(TAG, "Un-registration was successful")
                } else {
                    Logger.info(TAG, "Un-registration was unsuccessful")
                }
                latch.countDown()
            }

            override fun onError(e: StatusCodeError) {
                // Errors release the latch as well, otherwise the wait would run for the full
                // timeout.
                latch.countDown()
            }
        })

        try {
            // Waits at most five minutes; a timeout or interrupt goes ahead without any result.
            latch.await(5, TimeUnit.MINUTES)
        } catch (e: InterruptedException) {
            // ignore
        }

    }

    private fun registerToken(token: String) {
        val latch = CountDownLatch(1)

        ApiFacade.confirmStatus(token, object : ApiCallback<Boolean>() {
            override fun onCallSuccess(response: ApiResponse<Boolean>) {
                if (response.isSuccess) {
                    Logger.info(TAG, "Registration is " + response.value)
                    // The token is saved only on success, so the next unregister targets the
                    // registered token.
                    AppPreferences.savePushRegistrationId(applicationContext, token)
                } else {
                    Logger.info(TAG, "Registration was not successful")
                }
                latch.countDown()
            }

            override fun onError(e: StatusCodeError) {
                latch.countDown()
            }
        })

        try {
            // Blocks the calling thread until the callback fires or five minutes pass.
            latch.await(5, TimeUnit.MINUTES)
        } catch (e: InterruptedException) {
            // ignore
        }

    }

    companion object {
        /**
         * Logcat tag
         */
        private const val TAG = "DDFcmService"
    }
}
