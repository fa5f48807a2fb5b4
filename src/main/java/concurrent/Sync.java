/*
 * State shared by the AbstractHelper primitives: a state, a value and the head of its waiters.
 */
package concurrent;

public final class Sync {
    public volatile SyncState state;
    public volatile Object value;
    public volatile Waiter head;
}
