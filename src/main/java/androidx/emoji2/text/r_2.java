/*
 * Serves several callers; each constructor sets a role, and g and h hold that role's objects:
 * a plain callback (no objects); an event request (g the v_2 event holder, h the EventDetails
 * that TaskRunner fills); the scan holder of the BLE list (h the activity, g its
 * ScanResultCallback); the scan holder of the page's BLE bridge (h the bridge, g its
 * ScanResultCallback; cancelScan tells the page that the scan was cancelled).
 */
package androidx.emoji2.text;

import app.task.ScanResultCallback;

import ble.BleBridge;

import quattro.Activity.BLEDeviceListActivity;

public final class r_2 {
    public Object g;
    public Object h;

    public r_2() {
    }

    public r_2(v_2 eventHolder) {
        this.g = eventHolder;
    }

    public r_2(BLEDeviceListActivity activity) {
        h = activity;
        g = new ScanResultCallback(activity);
    }

    public r_2(BleBridge bridge) {
        h = bridge;
        g = new ScanResultCallback(bridge);
    }

    public void cancelScan() {
        ((BleBridge) h).dispatch("bssBle\fonScanCancel");
    }
}
