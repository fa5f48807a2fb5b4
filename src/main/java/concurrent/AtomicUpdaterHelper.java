/*
 * Implements the AbstractHelper atomic primitives for Sync and Waiter objects through five
 * caller-supplied field updaters, one per field. Each compare-and-set retries only while the field
 * still holds the expected reference, and returns false as soon as another value is seen.
 */
package concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import support.AbstractHelper;

public final class AtomicUpdaterHelper extends AbstractHelper {
  public final AtomicReferenceFieldUpdater threadUpdater;
  public final AtomicReferenceFieldUpdater nextUpdater;
  public final AtomicReferenceFieldUpdater headUpdater;
  public final AtomicReferenceFieldUpdater stateUpdater;
  public final AtomicReferenceFieldUpdater valueUpdater;

  public AtomicUpdaterHelper(
    AtomicReferenceFieldUpdater threadUpdater,
    AtomicReferenceFieldUpdater nextUpdater,
    AtomicReferenceFieldUpdater headUpdater,
    AtomicReferenceFieldUpdater stateUpdater,
    AtomicReferenceFieldUpdater valueUpdater) {

    this.threadUpdater = threadUpdater;
    this.nextUpdater = nextUpdater;
    this.headUpdater = headUpdater;
    this.stateUpdater = stateUpdater;
    this.valueUpdater = valueUpdater;
  }

  /**
   * Moves the state from oldState to CLAIMED; among racing callers that all saw oldState, only one
   * compareAndSet can succeed, and the others return false.
   */
  @Override public boolean casState(Sync sync, SyncState oldState) {
    SyncState newState = SyncState.CLAIMED;
    AtomicReferenceFieldUpdater updater = stateUpdater;

    // compareAndSet compares references. A failure while the field still equals the expected value
    // is retried, and any other value ends the attempt.
    while (!updater.compareAndSet(sync, oldState, newState)) {
      if (updater.get(sync) == oldState)
        continue;
      return false;
    }
    return true;
  }

  @Override public boolean casValue(Sync sync, Object oldValue, Object newValue) {
    AtomicReferenceFieldUpdater updater = valueUpdater;

    while (!updater.compareAndSet(sync, oldValue, newValue))
      if (updater.get(sync) == oldValue)
        continue;
      else return false;
    return true;
  }

  @Override public boolean casHead(Sync sync, Waiter oldHead, Waiter newHead) {
    AtomicReferenceFieldUpdater updater = headUpdater;

    while (!updater.compareAndSet(sync, oldHead, newHead))
      if (updater.get(sync) == oldHead)
        continue;
      else return false;
    return true;
  }

  /**
   * lazySet is an ordered store that may become visible to other threads later than a volatile
   * write would; these link fields are written without any compare.
   */
  @Override public void setNext(Waiter object, Waiter value) {
    nextUpdater.lazySet(object, value);
  }

  @Override public void setThread(Waiter object, Thread value) {
    threadUpdater.lazySet(object, value);
  }
}
