/*
 * One waiting thread in a Sync's list of waiters.
 */
package concurrent;

public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;
}
