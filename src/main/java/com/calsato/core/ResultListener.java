/*
 * Callback that receives a single boolean outcome.
 */
package com.calsato.core;

public interface ResultListener {
    void onResult(boolean result);
}
