/*
 * A device the MIDI driver holds a GATT client for; connected once its MIDI service is found.
 * packets holds the BLE-MIDI packets waiting to be written, the one being written first.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.ArrayDeque;

public final class BleDevice {
    public final BluetoothDevice device;
    public final BluetoothGatt gatt;
    public boolean connected;
    public final ArrayDeque<byte[]> packets = new ArrayDeque<>();

    public BleDevice(BluetoothDevice device, BluetoothGatt gatt) {
        this.device = device;
        this.gatt = gatt;
    }

    public String name() {
        return device.getName();
    }
}
