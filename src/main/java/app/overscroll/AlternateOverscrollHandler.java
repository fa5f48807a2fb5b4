/*
 * Turns the target view by the negated rotations.
 */
package app.overscroll;

import app.support.OverscrollHandler;

public final class AlternateOverscrollHandler extends OverscrollHandler {
    @Override
    public void applyOffset(OverscrollTarget view, float rotX, float rotY) {
        view.view.setRotationX(-rotX);
        view.view.setRotationY(-rotY);
    }
}
