/*
 * Applies a tint color to a drawable by delegating to TintHelper.setTint.
 */
package app.support;

import android.graphics.drawable.Drawable;

import app.drawable.TintHelper;

public abstract class DrawableUtils {
    public static void setDrawableTint(Drawable drawable, int tint) {
        TintHelper.setTint(drawable, tint);
    }
}
