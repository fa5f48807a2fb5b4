/*
 * A row of the BLE list: a device's name and address, and its state (2 connected, 0 otherwise).
 * The list shows the name.
 */
package app.task;

import java.util.List;

public final class DeviceEntry {
    public final String name;
    public final String address;
    public int state;

    public DeviceEntry(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The entry of the list with this address, or null. */
    public static DeviceEntry find(List entries, String address) {
        for (Object entry : entries) {
            if (((DeviceEntry) entry).address.equals(address)) {
                return (DeviceEntry) entry;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
