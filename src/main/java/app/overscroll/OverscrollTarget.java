/*
 * The view that an overscroll handler turns.
 */
package app.overscroll;

import android.view.View;

public final class OverscrollTarget {
    public final View view;

    public OverscrollTarget(View view) {
        this.view = view;
    }
}
