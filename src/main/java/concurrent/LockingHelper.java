/*
 * Provides the same primitives with a lock: each compare-and-set holds the monitor of the Sync
 * object, compares by reference and writes only on a match.
 */
package concurrent;

import support.AbstractHelper;

public final class LockingHelper extends AbstractHelper {
  @Override public boolean casState(Sync sync, SyncState oldState) {
    SyncState newState = SyncState.CLAIMED;

    synchronized(sync) {
      if (sync.state != oldState)
        return false;

      sync.state = newState;
    }
    return true;
  }

  @Override public boolean casValue(Sync sync, Object oldValue, Object newValue) {
    synchronized(sync) {
      if (sync.value != oldValue)
        return false;

      sync.value = newValue;
    }
    return true;
  }

  @Override public boolean casHead(Sync sync, Waiter oldHead, Waiter newHead) {
    synchronized(sync) {
      if (sync.head != oldHead)
        return false;

      sync.head = newHead;
    }
    return true;
  }

  /**
   * The link and thread fields are written plainly, with no lock held.
   */
  @Override public void setNext(Waiter object, Waiter value) {
    object.next = value;
  }

  @Override public void setThread(Waiter object, Thread value) {
    object.thread = value;
  }
}
