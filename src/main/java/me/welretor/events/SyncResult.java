/*
 * Wraps one SyncState in a final field set at construction and read by getSyncState.
 */
package me.welretor.events;

public class SyncResult {
    private final SyncState syncState;

    public SyncResult(SyncState syncState) {
        this.syncState = syncState;
    }

    public SyncState getSyncState() {
        return syncState;
    }
}
