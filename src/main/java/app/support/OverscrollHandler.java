/*
 * Contract for applying two float rotations to an OverscrollTarget view.
 */
package app.support;

import app.overscroll.OverscrollTarget;

public abstract class OverscrollHandler {
    public abstract void applyOffset(OverscrollTarget view, float rotX, float rotY);
}
