/*
 * Gives AgendaItem implementations shared storage for their callback, error, cancellation handle,
 * results, enabled flag and priority, and leaves getRawValue to subclasses. Each accessor reads or
 * writes a single field with no checks.
 */
package com.calsato.core;

public abstract class AbstractAgendaItem<T> implements AgendaItem<T> {
    /**
     * Items start at background priority until setPriority changes it.
     */
    protected ContentCacheSyncer.Priority priority = ContentCacheSyncer.Priority.BACKGROUND;
    protected ResultListener callback;
    /**
     * Stored by setException but not read anywhere in this class.
     */
    protected Exception exception;
    /**
     * Nothing here assigns this field, so hasCancellable stays false unless a subclass sets it.
     */
    protected Cancellable cancellable;
    protected T result;
    /**
     * Kept separate from result; both start as null and are set independently.
     */
    protected T finalResult;
    /**
     * New items are enabled by default.
     */
    protected boolean enabled = true;

    @Override
    public void setCallback(ResultListener result) {
        this.callback = result;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void notifyCallback(boolean result) {
        if (this.callback != null) this.callback.onResult(result);
    }

    @Override
    public void setException(Exception e) {
        this.exception = e;
    }

    @Override
    public Cancellable getCancellable() {
        return this.cancellable;
    }

    @Override
    public boolean hasCancellable() {
        return this.cancellable != null;
    }

    @Override
    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public T getResult() {
        return result;
    }

    public T getFinalResult() {
        return finalResult;
    }

    @Override
    public void setFinalResult(T finalResult) {
        this.finalResult = finalResult;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ContentCacheSyncer.Priority getPriority() {
        return priority;
    }

    @Override
    public void setPriority(ContentCacheSyncer.Priority priority) {
        this.priority = priority;
    }
}
