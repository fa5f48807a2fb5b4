/*
 * Layout parameters of a ConstraintLayout child: its size and the parent edges it is anchored to.
 */
package constraint;

import android.widget.FrameLayout;

public final class ConstraintParams extends FrameLayout.LayoutParams {
    public int anchorStart = -1;
    public int anchorTop = -1;

    public ConstraintParams(int width, int height) {
        super(width, height);
    }
}
