/*
 * The states a Sync moves through; casState claims it.
 */
package concurrent;

public enum SyncState {
    CLAIMED
}
