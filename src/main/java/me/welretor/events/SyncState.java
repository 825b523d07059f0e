/*
 * Lists the six states a synchronization can report, from no network to not synced.
 */
package me.welretor.events;

public enum SyncState {
    NO_NETWORK,
    NOTHING_TO_SYNC,
    SYNCING,
    ERROR,
    SYNC_COMPLETE,
    NOT_SYNCED
}
