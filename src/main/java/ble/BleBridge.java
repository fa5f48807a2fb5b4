/*
 * The page's BLE plugin (bssBle): scans for devices offering the MIDI service and dispatches each
 * result as bssBle\fonScanResult\f<address>\f<name>. Missing scan permissions are asked for first
 * (request 257), then Bluetooth off asks to enable it (request 256); the activity starts the scan
 * again once either is answered.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.ParcelUuid;
import android.webkit.JavascriptInterface;

import androidx.emoji2.text.r_2;

import app.task.ClickListener;
import app.task.ScanResultCallback;

import java.util.Collections;

import plugin.AndroidPlugin;

import quattro.BLE.CoreMIDIBLEDriver;

import task.TaskActivity;

public final class BleBridge extends AndroidPlugin {
    public r_2 scanCallback;

    public BleBridge(TaskActivity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return "bssBle";
    }

    @JavascriptInterface
    public void startScan() {
        if (scanCallback == null) {
            scanCallback = new r_2(this);
        }
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        String[] permissions = ClickListener.missingScanPermissions(activity);
        if (permissions != null) {
            activity.requestPermissions(permissions, 257);
            return;
        }
        if (!adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 256);
            return;
        }
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(CoreMIDIBLEDriver.MIDI_SERVICE_UUID)).build();
        adapter.getBluetoothLeScanner().startScan(Collections.singletonList(filter),
                new ScanSettings.Builder().build(), (ScanResultCallback) scanCallback.g);
    }

    /** Stops the scan and drops its callback. */
    public void finishScan() {
        if (scanCallback != null) {
            BluetoothLeScanner scanner = activity.getSystemService(BluetoothManager.class).getAdapter()
                    .getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan((ScanResultCallback) scanCallback.g);
            }
            scanCallback = null;
        }
    }

    @Override
    public void release() {
        finishScan();
    }
}
