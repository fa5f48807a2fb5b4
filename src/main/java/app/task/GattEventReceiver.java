/*
 * Hears the MIDI driver's GATT broadcasts for the BLE list: the device's entry becomes connected
 * (state 2) on ACTION_GATT_CONNECTED and not connected (0) on the others, and the list refreshes.
 */
package app.task;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quattro.Activity.BLEDeviceListActivity;
import quattro.BLE.CoreMIDIBLEDriver;

public final class GattEventReceiver extends BroadcastReceiver {
    private final BLEDeviceListActivity activity;

    public GattEventReceiver(int kind, BLEDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        DeviceEntry entry = DeviceEntry.find(activity.devices, device.getAddress());
        if (entry != null) {
            entry.state = CoreMIDIBLEDriver.ACTION_GATT_CONNECTED.equals(intent.getAction()) ? 2 : 0;
            activity.deviceAdapter.notifyDataSetChanged();
        }
    }
}
