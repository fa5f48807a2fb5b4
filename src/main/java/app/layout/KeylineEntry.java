/*
 * One keyline of a carousel.
 */
package app.layout;

public final class KeylineEntry {
}
