/*
 * Buttons of the file panel: kind 0 goes up one level as the back key does, kind 1 closes the
 * panel with nothing chosen.
 */
package app.task;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import quattro.Activity.OpenPanelActivity;

public final class PanelClickListener implements View.OnClickListener {
    private final OpenPanelActivity activity;
    private final int kind;

    public PanelClickListener(OpenPanelActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
