/*
 * Styles the status bar through the decor view's light-status-bar flag.
 */
package insets;

import android.view.View;
import android.view.Window;

import decor.DecorViewHelper;

import support.WindowStyler;

public class LegacyInsetsController extends WindowStyler {
    public final Window window;
    public final DecorViewHelper decor;

    public LegacyInsetsController(Window window, DecorViewHelper decor) {
        this.window = window;
        this.decor = decor;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        View view = decor.view;
        // Reads the current flags so the other system UI flags survive the change.
        int flags = view.getSystemUiVisibility();
        // Sets or clears only the light-status-bar bit. If the flags also hold another bit, that
        // bit is kept either way.
        view.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
