/*
 * Work that runs inside one database transaction.
 */
package sync;

public interface GuardedTask {
    Object create();
}
