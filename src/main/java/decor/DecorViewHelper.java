/*
 * The window's decor view, whose system UI flags style the bars.
 */
package decor;

import android.view.View;

public final class DecorViewHelper {
    public final View view;

    public DecorViewHelper(View view) {
        this.view = view;
    }
}
