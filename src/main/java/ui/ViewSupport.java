/*
 * Keeps an animation's callback on its view.
 */
package ui;

import android.view.View;

import androidx.emoji2.text.r_2;

public abstract class ViewSupport {
    public static void attachCallback(View view, r_2 callback) {
        view.setTag(callback);
    }
}
