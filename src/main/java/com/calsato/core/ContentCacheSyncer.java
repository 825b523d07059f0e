package com.calsato.core;

/**
 * Holds the priority an AgendaItem carries; AbstractAgendaItem starts every item at BACKGROUND.
 * Not the same class as me.welretor.cache.ContentCacheSyncer.
 */
public final class ContentCacheSyncer {

    public enum Priority {
        BACKGROUND
    }

    /**
     * No instances; the class only scopes the Priority enum.
     */
    private ContentCacheSyncer() {
    }
}
