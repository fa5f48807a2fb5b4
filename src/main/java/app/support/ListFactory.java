/*
 * Makes lists.
 */
package app.support;

public final class ListFactory {
}
