/*
 * Scan callback of the BLE list: each device found joins the list once per address.
 */
package app.task;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import quattro.Activity.BLEDeviceListActivity;

public final class ScanResultCallback extends ScanCallback {
    private final BLEDeviceListActivity activity;

    public ScanResultCallback(BLEDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (DeviceEntry.find(activity.devices, device.getAddress()) == null) {
            activity.deviceAdapter.add(new DeviceEntry(device.getName(), device.getAddress()));
        }
    }
}
