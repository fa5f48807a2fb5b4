/*
 * Turns the target view by the two rotations as given.
 */
package app.overscroll;

import app.support.OverscrollHandler;

public final class DefaultOverscrollHandler extends OverscrollHandler {
    @Override
    public void applyOffset(OverscrollTarget view, float rotX, float rotY) {
        view.view.setRotationX(rotX);
        view.view.setRotationY(rotY);
    }
}
