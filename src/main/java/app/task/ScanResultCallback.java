/*
 * Scan callback of the BLE list, where each device found joins the list once per address, or of
 * the page's BLE bridge, which dispatches each result to the page.
 */
package app.task;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import ble.BleBridge;

import quattro.Activity.BLEDeviceListActivity;

public final class ScanResultCallback extends ScanCallback {
    private BLEDeviceListActivity activity;
    private BleBridge bridge;

    public ScanResultCallback(BLEDeviceListActivity activity) {
        this.activity = activity;
    }

    public ScanResultCallback(BleBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (bridge != null) {
            bridge.dispatch("bssBle\fonScanResult\f" + device.getAddress() + "\f" + device.getName());
            return;
        }
        if (DeviceEntry.find(activity.devices, device.getAddress()) == null) {
            activity.deviceAdapter.add(new DeviceEntry(device.getName(), device.getAddress()));
        }
    }
}
