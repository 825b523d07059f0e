package me.welretor.api.callback

import me.welretor.api.impl.request.ApiResponse
import me.welretor.api.services.StatusCodeError

/**
 * An ApiCallback is an ApiResponseListener that hands successful responses to onCallSuccess
 * and routes both kinds of errors to a single onError
 */
abstract class ApiCallback<T> : ApiResponseListener<T>() {

    /**
     * Success is forwarded even when the response reports failure, so onCallSuccess must check
     * isSuccess itself.
     */
    override fun onSuccess(response: ApiResponse<T>) {
        onCallSuccess(response)
    }

    /**
     * A missing connection is not told apart from an API error; both reach onError.
     */
    override fun onNoConnection(e: StatusCodeError) {
        onError(e)
    }

    override fun onApiError(e: StatusCodeError) {
        onError(e)
    }

    abstract fun onCallSuccess(response: ApiResponse<T>)

    abstract fun onError(e: StatusCodeError)
}
