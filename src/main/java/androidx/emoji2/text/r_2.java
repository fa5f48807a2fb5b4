/*
 * Serves several callers; each constructor sets a role, and the untyped fields g and h hold that
 * role's objects. Scan holder of the BLE list: h is the activity, g its ScanResultCallback.
 */
package androidx.emoji2.text;

import app.task.ScanResultCallback;

import quattro.Activity.BLEDeviceListActivity;

public final class r_2 {
    public Object g;
    public Object h;

    public r_2(BLEDeviceListActivity activity) {
        h = activity;
        g = new ScanResultCallback(activity);
    }
}
