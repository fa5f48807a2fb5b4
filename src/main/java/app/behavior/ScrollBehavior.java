/*
 * Whether overscroll tracking is on.
 */
package app.behavior;

public final class ScrollBehavior {
    public boolean enabled;
}
