/*
 * The type of the store that keeps events until they are uploaded.
 */
package events;

public interface EventStorage {
}
