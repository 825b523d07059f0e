/*
 * A Volley error that also carries an integer status code; the message-only constructor leaves the
 * code at 0.
 */
package me.welretor.api.services;

import com.android.volley.VolleyError;

public class StatusCodeError extends VolleyError {

    private int statusCode;

    public StatusCodeError(String message) {
        super(message);
    }

    public StatusCodeError(String message, int errorCode) {
        super(message);
        this.statusCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
