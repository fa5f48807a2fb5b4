/*
 * The overscroll state of a view: its behaviour and the offset of its ancestors.
 */
package app.overscroll;

import app.behavior.ScrollBehavior;

public final class ScrollHandler {
    public ScrollBehavior behavior;
    public float offset;
}
