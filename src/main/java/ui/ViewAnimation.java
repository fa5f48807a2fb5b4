/*
 * An animation of a view.
 */
package ui;

public final class ViewAnimation {
}
