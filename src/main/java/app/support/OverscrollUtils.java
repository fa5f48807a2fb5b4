/*
 * Picks an overscroll handler by mode and keeps a ScrollHandler's offset equal to the sum of a
 * view's ancestor offsets, refreshing the controller only on change.
 */
package app.support;

import android.view.View;
import android.view.ViewParent;

import app.behavior.ScrollBehavior;
import app.overscroll.AlternateOverscrollHandler;
import app.overscroll.DefaultOverscrollHandler;
import app.overscroll.OverscrollController;
import app.overscroll.ScrollHandler;
import app.view.ViewOffsets;

public abstract class OverscrollUtils {
    /**
     * Mode 1 gives AlternateOverscrollHandler; 0 and every other value give
     * DefaultOverscrollHandler.
     */
    public static OverscrollHandler createOverscrollHandler(int overscrollMode) {
        switch (overscrollMode) {
            case 1:
                return new AlternateOverscrollHandler();
            case 0:
            default:
                return new DefaultOverscrollHandler();
        }
    }

    public static void updateOverscrollOffset(View view,
                                              OverscrollController overscrollController) {
        ScrollBehavior behavior = overscrollController.scrollHandler.behavior;
        if (behavior == null || !behavior.enabled) {
            return;
        }
        // The walk ends at the first parent that is not a View, so a view with no parent sums to
        // 0.
        ViewParent parent = view.getParent();
        float totalOffset = 0f;
        // Sums the offsets of all ancestor views.
        while (parent instanceof View) {
            View parentView = (View) parent;
            totalOffset += ViewOffsets.getOffset(parentView);
            parent = parent.getParent();
        }
        ScrollHandler scrollHandler = overscrollController.scrollHandler;
        // Exact float comparison: ancestors offset by 10 and 5 store 15 and refresh once, and a
        // repeat call with the same layout does nothing.
        if (scrollHandler.offset != totalOffset) {
            scrollHandler.offset = totalOffset;
            overscrollController.refresh();
        }
    }
}
