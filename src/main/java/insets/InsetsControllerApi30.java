/*
 * Styles the status bar through the window's WindowInsetsController (API 30 and up).
 */
package insets;

import android.view.Window;
import android.view.WindowInsetsController;

import decor.DecorViewHelper;

import support.WindowStyler;

public final class InsetsControllerApi30 extends WindowStyler {
    public final WindowInsetsController controller;
    public final DecorViewHelper decor;
    public Window window;

    public InsetsControllerApi30(WindowInsetsController controller, DecorViewHelper decor) {
        this.controller = controller;
        this.decor = decor;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // The second argument is the mask, so only the light-status-bar bit changes: light sets
        // it, and 0 clears it. Any other appearance bits stay as they were.
        controller.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
