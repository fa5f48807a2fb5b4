/*
 * Keeps a view's ScrollHandler; refresh redraws the view.
 */
package app.overscroll;

import android.view.View;

public final class OverscrollController {
    public final View view;
    public final ScrollHandler scrollHandler = new ScrollHandler();

    public OverscrollController(View view) {
        this.view = view;
    }

    public void refresh() {
        view.invalidate();
    }
}
