/*
 * Bound service that connects BLE MIDI devices over GATT. devices holds, by address, the GATT
 * client of every device connecting or connected; a device counts as connected once its MIDI
 * service with the MIDI I/O characteristic is discovered. Connection, disconnection and a failed
 * connection are told through LocalBroadcaster with the device in BluetoothDevice.EXTRA_DEVICE.
 */
package quattro.BLE;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import ble.BleDevice;

import broadcast.LocalBroadcaster;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CoreMIDIBLEDriver extends Service {
    public static final UUID MIDI_SERVICE_UUID = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
    public static final UUID MIDI_IO_UUID = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");
    public static final String ACTION_GATT_CONNECTED = "quattro.CoreMIDIBLEDriver.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "quattro.CoreMIDIBLEDriver.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECT_FAILED = "quattro.CoreMIDIBLEDriver.ACTION_GATT_CONNECT_FAILED";

    /** Hands the service to the activities that bind it. */
    public static final class DriverBinder extends Binder {
        public final CoreMIDIBLEDriver service;

        DriverBinder(CoreMIDIBLEDriver service) {
            this.service = service;
        }
    }

    public final Map<String, BleDevice> devices = new ConcurrentHashMap<>();
    private final DriverBinder binder = new DriverBinder(this);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (status != BluetoothGatt.GATT_SUCCESS || !gatt.discoverServices()) {
                    gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BleDevice device = devices.remove(gatt.getDevice().getAddress());
                gatt.close();
                boolean wasConnected = device != null && device.connected;
                broadcast(wasConnected ? ACTION_GATT_DISCONNECTED : ACTION_GATT_CONNECT_FAILED, gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(MIDI_SERVICE_UUID);
            BleDevice device = devices.get(gatt.getDevice().getAddress());
            if (status == BluetoothGatt.GATT_SUCCESS && service != null
                    && service.getCharacteristic(MIDI_IO_UUID) != null) {
                device.connected = true;
                broadcast(ACTION_GATT_CONNECTED, gatt.getDevice());
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleDevice device = devices.get(gatt.getDevice().getAddress());
            if (device != null) {
                synchronized (device.packets) {
                    device.packets.poll();
                    writeNext(device);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public HashSet<BleDevice> connectedDevices() {
        HashSet<BleDevice> connected = new HashSet<>();
        for (BleDevice device : devices.values()) {
            if (device.connected) {
                connected.add(device);
            }
        }
        return connected;
    }

    /** Opens a GATT client to the device unless it already has one. */
    public void connect(String address) {
        if (devices.containsKey(address)) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
        BluetoothGatt gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        devices.put(address, new BleDevice(device, gatt));
    }

    public void disconnect(String address) {
        BleDevice device = devices.get(address);
        if (device != null) {
            device.gatt.disconnect();
        }
    }

    /**
     * Writes MIDI bytes to the MIDI I/O characteristic of every connected device as BLE-MIDI packets
     * of 20 bytes: a header byte with the timestamp's high bits, then each message whole with a
     * timestamp byte before its status byte; a message longer than a packet goes on in the next ones
     * after their header byte. Each device's packets are queued and written one at a time, the
     * next when onCharacteristicWrite answers the last.
     */
    public void send(byte[] midi) {
        int time = (int) (SystemClock.uptimeMillis() & 0x1fff);
        int header = 0x80 | time >> 7;
        int stamp = 0x80 | time & 0x7f;
        ArrayList<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(header);
        for (int start = 0, end; start < midi.length; start = end) {
            end = start + 1;
            while (end < midi.length && midi[end] >= 0) {
                end++;
            }
            boolean status = midi[start] < 0;
            if (packet.size() > 1 && packet.size() + end - start + (status ? 1 : 0) > 20) {
                packets.add(packet.toByteArray());
                packet.reset();
                packet.write(header);
            }
            if (status) {
                packet.write(stamp);
            }
            for (int k = start; k < end; k++) {
                if (packet.size() == 20) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                    packet.write(header);
                }
                packet.write(midi[k]);
            }
        }
        if (packet.size() > 1) {
            packets.add(packet.toByteArray());
        }
        for (BleDevice device : connectedDevices()) {
            synchronized (device.packets) {
                boolean idle = device.packets.isEmpty();
                device.packets.addAll(packets);
                if (idle) {
                    writeNext(device);
                }
            }
        }
    }

    /** Writes the device's first queued packet, if any; the GATT takes one write at a time. */
    private void writeNext(BleDevice device) {
        byte[] bytes = device.packets.peek();
        if (bytes != null) {
            BluetoothGattCharacteristic characteristic =
                    device.gatt.getService(MIDI_SERVICE_UUID).getCharacteristic(MIDI_IO_UUID);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(bytes);
            device.gatt.writeCharacteristic(characteristic);
        }
    }

    private void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }
}
