package me.welretor.api.callback

import me.welretor.api.impl.request.ApiResponse
import me.welretor.api.services.StatusCodeError
import me.welretor.util.Logger

/**
 * Callback for logout api requests
 * The listener is notified after logout happens (error or success)
 */
class LogoutCallback
/**
 * Constructor
 * @param listener possible listener to know when the API call has finished
 */
@JvmOverloads constructor(private val listener: LogoutListener? = null) : ApiCallback<Boolean>() {
    // The listener is notified whether or not the response reports success.
    override fun onCallSuccess(response: ApiResponse<Boolean>) {
        Logger.debug("logout api call success: " + response.isSuccess)

        listener?.onLogoutCompleted()
    }

    // Errors also complete the logout, so callers waiting on the listener are never left hanging.
    override fun onError(e: StatusCodeError) {
        Logger.error("logout api call fail: " + e.localizedMessage)

        listener?.onLogoutCompleted()
    }
}
