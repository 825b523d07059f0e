/*
 * Lets a caller ask whether an operation has been cancelled.
 */
package com.calsato.core;

public interface Cancellable {
    public boolean isCancelled();
}
