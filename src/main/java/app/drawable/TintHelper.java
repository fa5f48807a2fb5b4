/*
 * Applies a tint color to a drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class TintHelper {
    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
