/*
 * Atomic primitives on Sync and Waiter objects: compare-and-set of a Sync's state, value and head,
 * and plain stores of a Waiter's links.
 */
package support;

import concurrent.Sync;
import concurrent.SyncState;
import concurrent.Waiter;

public abstract class AbstractHelper {
    public abstract boolean casState(Sync sync, SyncState oldState);

    public abstract boolean casValue(Sync sync, Object oldValue, Object newValue);

    public abstract boolean casHead(Sync sync, Waiter oldHead, Waiter newHead);

    public abstract void setNext(Waiter object, Waiter value);

    public abstract void setThread(Waiter object, Thread value);
}
