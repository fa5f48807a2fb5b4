/*
 * The status bar styler of API 26 to 29.
 */
package insets;

import android.view.Window;

import decor.DecorViewHelper;

public class InsetsControllerApi26 extends LegacyInsetsController {
    public InsetsControllerApi26(Window window, DecorViewHelper decor) {
        super(window, decor);
    }
}
