/*
 * The BLE list's binding to the MIDI driver service: sets the list's midiDriver while bound and
 * clears it when the service goes away.
 */
package app.task;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import quattro.Activity.BLEDeviceListActivity;
import quattro.BLE.CoreMIDIBLEDriver;

public final class DriverConnection implements ServiceConnection {
    private final BLEDeviceListActivity activity;

    public DriverConnection(int kind, BLEDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.midiDriver = ((CoreMIDIBLEDriver.DriverBinder) binder).service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.midiDriver = null;
    }
}
