/*
 * Runs as a queued background job that keeps the server's push registration in step with the
 * current FCM token. onHandleWork blocks its worker thread with runBlocking. It calls suspend
 * wrappers that use suspendCoroutine to turn the callback APIs of FcmHelper and ApiFacade into
 * sequential steps. The token stored in AppPreferences is compared with the freshly fetched one.
 * Only when they differ is the old token sent to ApiFacade.ensureAccess and the new one to
 * ApiFacade.confirmStatus.
 */
package me.welretor.fcm

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import me.welretor.AppPreferences
import me.welretor.SessionHolder
import me.welretor.api.ApiFacade
import me.welretor.api.callback.ApiCallback
import me.welretor.api.impl.request.ApiResponse
import me.welretor.api.services.StatusCodeError
import me.welretor.kcwmh.walmartevents.R
import me.welretor.util.Logger

class PushRegistrationService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {

        Logger.d(TAG, "registering for push")

        runBlocking {
            var currentToken = AppPreferences.getPushRegistrationId(this@PushRegistrationService)

            val newToken = fetchToken()

            when {
                newToken == null -> Logger.e(TAG, "Unable to get new token")

                newToken == currentToken -> Logger.d(TAG, "already registered for push")

                else -> {
                    // unregister current token if necessary
                    if (currentToken.isNotBlank()) {
                        // The session token is passed as the app id for the unregister call.
                        val appId = SessionHolder.getInstance(this@PushRegistrationService).token
                        // A failed unregister is only logged, and registering the new token goes
                        // ahead either way.
                        if (unregisterToken(currentToken, appId)) {
                            Logger.d(TAG, "Unregistered current push token")
                        } else {
                            Logger.e(TAG, "Failed to unregister current push token")
                        }
                    }

                    // register new token
                    if (registerToken(newToken)) {
                        // The token is stored only after a successful register, so a failed run
                        // keeps the old value and the next run tries again.
                        AppPreferences.savePushRegistrationId(this@PushRegistrationService, newToken)
                        Logger.d(TAG, "push registration successful")
                    } else {
                        Logger.e(TAG, "Failed to register new push token")
                    }

                }
            }
        }
    }


    /**
     * Suspends until RegisterCallback resumes with the server's success flag, or with false on an
     * error status.
     */
    private suspend fun registerToken(newToken: String) = suspendCoroutine<Boolean> { cont ->
        ApiFacade.confirmStatus(newToken, RegisterCallback(cont))
    }

    private suspend fun unregisterToken(currentToken: String, appId: String) = suspendCoroutine<Boolean> { cont ->
        ApiFacade.ensureAccess(currentToken, appId, UnregisterCallback(cont))
    }

    /**
     * Resumes with the token, or with null when FcmHelper reports a failure.
     */
    private suspend fun fetchToken() = suspendCoroutine<String?> { cont ->
        FcmHelper.requestToken { cont.resume(it) }
    }

    private class RegisterCallback(private val cont: Continuation<Boolean>) :
        ApiCallback<Boolean>() {

        override fun onCallSuccess(response: ApiResponse<Boolean>) {
            cont.resume(response.isSuccess)
        }

        override fun onError(err: StatusCodeError) {
            cont.resume(false)
        }
    }

    private class UnregisterCallback(private val cont: Continuation<Boolean>) :
        ApiCallback<Boolean>() {

        override fun onCallSuccess(response: ApiResponse<Boolean>) {
            cont.resume(response.isSuccess)
        }

        override fun onError(err: StatusCodeError) {
            cont.resume(false)
        }
    }

    companion object Launcher {
        private const val TAG = "PushRegistrationService"

        /**
         * JobIntentService needs the same job id on every enqueue for this class, so the id comes
         * from a fixed resource.
         */
        fun enqueue(context: Context) =
            enqueueWork(
                context,
                PushRegistrationService::class.java,
                R.id.job_id_push_reg_service,
                Intent(context, PushRegistrationService::class.java)
            )
    }
}
