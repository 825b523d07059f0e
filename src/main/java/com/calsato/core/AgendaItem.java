/*
 * Contract for a unit of work that has a priority, an enabled flag, an optional cancellation
 * handle, a result and a final result, reports a boolean outcome through a ResultListener, and
 * exposes a raw value.
 */
package com.calsato.core;

public interface AgendaItem<T> {
    public void setCallback(ResultListener callback);
    public void setException(Exception e);
    public Cancellable getCancellable();
    public boolean hasCancellable();
    void setPriority(ContentCacheSyncer.Priority priority);
    public void setResult(T f);
    public void setFinalResult(T f);
    public T getResult();
    boolean isEnabled();
    ContentCacheSyncer.Priority getPriority();
    Object getRawValue();
}
