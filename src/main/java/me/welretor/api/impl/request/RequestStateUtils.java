/*
 * Sets the queue held by an ApiRequest's state, which send() uses to cancel tagged requests and
 * enqueue new ones.
 */
package me.welretor.api.impl.request;

import me.welretor.api.callback.VolleyManager;

public final class RequestStateUtils {

    public static void setRequestQueue(ApiRequest.RequestState requestState, VolleyManager requestQueue) {
        requestState.requestQueue = requestQueue;
    }
}
