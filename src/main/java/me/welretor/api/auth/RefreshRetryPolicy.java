package me.welretor.api.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Retry policy with exponential backoff that refreshes the token on a 401 before retrying.
 */
public class RefreshRetryPolicy implements RetryPolicy {

    /** The current timeout in milliseconds. */
    private int currentTimeout;

    /** The current retry count. */
    private int attempts;

    /** The maximum number of attempts. */
    private final int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    private TokenRefresher refresher;

    private boolean retryOnAuth;


    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public RefreshRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier, TokenRefresher refresher, boolean retryOnAuth) {
        this.currentTimeout = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
        this.refresher = refresher;
        this.retryOnAuth = retryOnAuth;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return attempts;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        // The counter is incremented before the check. With maxRetries = 2, the first two failures
        // retry and the third is rethrown.
        attempts++;

        if (!hasAttemptsLeft()) {
            throw error;
        }

        // On 401, refresh the token before the next attempt
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            if (refresher.hasRefreshToken()) {
                refresher.setUseClientCredentials(retryOnAuth);
                refresher.refreshToken();
            }else{
                // Without a refresh token a retry would just get another 401, so fail at once.
                throw new AuthFailureError("Token unavailable when attempting to retry request; therefore bail");
            }
        }

        // Example: 2500 ms with multiplier 1.0 becomes 5000 ms, then 10000 ms.
        currentTimeout += (currentTimeout * backoffMultiplier);
    }

    /**
     * Returns true if this policy has attempts left.
     */
    protected boolean hasAttemptsLeft() {
        return attempts <= maxRetries;
    }

}
