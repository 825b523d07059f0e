/*
 * Lets code outside this package set a request's apiVersion header value.
 */
package me.welretor.api.callback;

public final class ApiRequestAccessor {

    public static void setApiVersion(ApiRequest apiRequest, String version) {
        apiRequest.apiVersion = version;
    }

}
