/*
 * A view's offset above its parent: its elevation.
 */
package app.view;

import android.view.View;

public abstract class ViewOffsets {
    public static float getOffset(View view) {
        return view.getElevation();
    }
}
