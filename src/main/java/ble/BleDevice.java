/*
 * A device the MIDI driver holds a GATT client for; connected once its MIDI service is found.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public final class BleDevice {
    public final BluetoothDevice device;
    public final BluetoothGatt gatt;
    public boolean connected;

    public BleDevice(BluetoothDevice device, BluetoothGatt gatt) {
        this.device = device;
        this.gatt = gatt;
    }

    public String name() {
        return device.getName();
    }
}
