/*
 * Serves as the base for API requests whose results are cached, reporting progress to an optional
 * ResultReceiver with codes: 1 on construction, 2 with an error text and ERROR_CODE, and 3 for an
 * empty result or a finished cache task. A non-empty response reaches the completion listener and
 * then onSuccess2, which subclasses implement. As a CacheExecutor callback, the class sends 3 from
 * onSuccess and 2 from onError.
 */
package me.welretor.cache.task;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public abstract class CacheRequest<T> extends ApiResponseListener<T> implements CacheExecutor.CacheTaskCallback {
    private static final String TAG = ClassNames.getClassName(CacheRequest.class);
    protected ResultReceiver receiver;
    private CompletionListener listener;

    public interface CompletionListener  {
        void onComplete();
    }

    public CacheRequest(ResultReceiver resultReceiver) {
        this(resultReceiver, null);
    }

    protected void onNoConnection(StatusCodeError error) {
        Bundle bundle = new Bundle();
        // The text goes under the standard Intent text key, and ERROR_CODE is fixed at 1000.
        bundle.putString("android.intent.extra.TEXT", error.toString());
        bundle.putInt("ERROR_CODE", 1000);
        if (this.receiver != null) {
            this.receiver.send(2, bundle);
        }
    }

    public CacheRequest(ResultReceiver resultReceiver, CompletionListener listener) {
        this.receiver = resultReceiver;
        this.listener = listener;
        // The start code 1 is sent as soon as the request object is built.
        if (resultReceiver != null) {
            resultReceiver.send(1, Bundle.EMPTY);
        }
    }

    protected void onApiError(StatusCodeError statusCodeError) {
        Logger.error(Logger.DEFAULT_TAG, statusCodeError.getMessage(), statusCodeError);
        Bundle bundle = new Bundle();
        bundle.putString("android.intent.extra.TEXT", statusCodeError.getMessage());
        bundle.putInt("ERROR_CODE", statusCodeError.getStatusCode());
        if (this.receiver != null) {
            this.receiver.send(2, bundle);
        }
    }

    protected void onSuccess(ApiResponse<T> apiResponse) {
        try {
            T value = apiResponse.getValue();
            // An empty list skips onSuccess2 and the completion listener, and reports code 3
            // with the EMPTY_LIST flag.
            if ((value instanceof List) && ((List) value).isEmpty()) {
                onEmptyList();
                if (this.receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("EMPTY_LIST", true);
                    this.receiver.send(3, bundle);
                    return;
                }
                return;
            }
            // The completion listener runs before onSuccess2, so it fires even if onSuccess2 then
            // throws.
            if (listener != null) {
                listener.onComplete();
            }
            onSuccess2(apiResponse);
        } catch (Exception e) {
            // Exceptions from getValue, the listener or onSuccess2 are reported as code 2 through
            // onApiError.
            Logger.error(TAG, e.getMessage(), e);
            onApiError(new StatusCodeError(e.getMessage()));
        }
    }

    /**
     * Executor success callback; reports code 3 with an empty bundle.
     */
    public void onSuccess() {
        sendNoNewItems();
    }

    /**
     * Hook for subclasses; runs before the EMPTY_LIST result is sent.
     */
    public void onEmptyList() {
    }

    public void onError(Exception exception) {
        onApiError(new StatusCodeError(exception.getMessage()));
    }

    protected abstract void onSuccess2(ApiResponse<T> apiResponse);

    public void sendNoNewItems() {
        if (this.receiver != null) {
            this.receiver.send(3, Bundle.EMPTY);
        }
    }
}
