/*
 * Pads a view by the system bars and the keyboard (kind 1).
 */
package app.task;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InputInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int kind;
    public final Activity activity;

    public InputInsetsListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT < 30) {
            // Below API 30 the system window insets already take in the keyboard.
            return new WindowInsetsListener(kind).onApplyWindowInsets(view, insets);
        }
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
