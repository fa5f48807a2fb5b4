/*
 * Lets the user scan for Bluetooth LE devices that advertise the MIDI service, and lists them next
 * to devices the bound CoreMIDIBLEDriver already reports as connected. onCreate registers a local
 * receiver for the driver's GATT connect, disconnect and failure broadcasts and binds the driver
 * service, and onDestroy undoes both. Scanning moves between startScan and stopScan through
 * scanState, which stopScan reads to decide whether the LE scanner must be told to stop. Enabling
 * Bluetooth goes through an activity result with request code 1, which restarts the scan once the
 * user agrees.
 */
package quattro.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.emoji2.text.r_2;
import androidx.fragment.app.f_2;

import app.task.WindowInsetsListener;
import app.task.ClickListener;
import app.task.ItemClickListener;
import app.task.DriverConnection;
import app.task.GattEventReceiver;
import app.task.DeviceEntry;
import app.task.ScanResultCallback;

import base.BaseActivity;

import broadcast.LocalBroadcaster;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.roland.BossKatana3Editor.R;

import viewhelper.ViewInsets;

import ble.BleDevice;
import quattro.BLE.CoreMIDIBLEDriver;

public class BLEDeviceListActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;

    /**
     * Set to 1 while an LE scan has been started and to DEFAULT_STATE otherwise; stopScan only
     * calls the scanner when it is 1.
     */
    public int scanState = DEFAULT_STATE;
    public CoreMIDIBLEDriver midiDriver = null;
    public BluetoothAdapter bluetoothAdapter = null;
    public r_2 scanCallback = null;
    /**
     * Backing list of deviceAdapter. Clearing it directly does not refresh the view, which is why
     * startScan calls notifyDataSetChanged afterwards.
     */
    public ArrayList devices = null;
    public ArrayAdapter deviceAdapter = null;
    public ListView deviceList = null;
    public Button scanButton = null;

    public final DriverConnection serviceConnection = new DriverConnection(0, this);
    public final GattEventReceiver gattReceiver = new GattEventReceiver(0, this);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request to enable Bluetooth
        if (requestCode == 1) {
            // Any result other than RESULT_OK, including the user declining, closes the list,
            // since scanning cannot work with Bluetooth off.
            if (resultCode != RESULT_OK) {
                finish();
            } else {
                startScan();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.ble_device_list);
        View mainView = findViewById(R.id.main);
        WindowInsetsListener insetsListener = new WindowInsetsListener(0);
        ViewInsets.setInsetsListener(mainView, insetsListener);

        devices = new ArrayList();

        ImageView backButton = (ImageView) findViewById(R.id.imageView1);
        backButton.setOnClickListener(new ClickListener(this, 0));

        scanButton = (Button)findViewById(R.id.button1);
        scanButton.setOnClickListener(new ClickListener(this, 1));

        deviceList = (ListView)findViewById(R.id.listView1);
        deviceList.setOnItemClickListener(new ItemClickListener(0,this));
        deviceAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, devices);
        deviceList.setAdapter(deviceAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quattro.CoreMIDIBLEDriver.ACTION_GATT_CONNECTED");
        intentFilter.addAction("quattro.CoreMIDIBLEDriver.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("quattro.CoreMIDIBLEDriver.ACTION_GATT_CONNECT_FAILED");
        // The receiver and the service binding are set up before the adapter check, so onDestroy
        // can undo both even when the activity finishes early for lack of Bluetooth.
        LocalBroadcaster.getInstance(this).registerReceiver(gattReceiver, intentFilter);

        Intent serviceIntent = new Intent(this, CoreMIDIBLEDriver.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth at all, so the activity shows a message
        // and closes.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Stops any running scan before the driver service is unbound.
        stopScan();

        // Failures while unregistering are ignored so that unbindService still runs.
        try {
            LocalBroadcaster.getInstance(this).unregisterReceiver(gattReceiver);
        } catch (Exception e) {
        }

        unbindService(serviceConnection);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // request for the scan permissions
        if (requestCode == 2) {
            // Only the first grant result is checked; an interrupted request has none and counts
            // as refused.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.ble_cannot_scan, Toast.LENGTH_SHORT).show();
            } else {
                startScan();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Scanning stops whenever the activity is no longer visible.
        stopScan();
    }

    public final void startScan() {
        // Stopping first keeps at most one scan running, since the same callback object is reused.
        stopScan();
        devices.clear();

        // BLE enabled?
        if (!bluetoothAdapter.isEnabled()) {
            deviceAdapter.notifyDataSetChanged();
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
            return;
        }

        // When midiDriver is null, no connected devices are listed. Each connected device is added
        // with state 2 rather than the default.
        if (midiDriver != null) {
            HashSet<BleDevice> devs = midiDriver.connectedDevices();
            for (BleDevice dev: devs) {
                DeviceEntry entry = new DeviceEntry(dev.name(), dev.device.getAddress());
                entry.state = 2;
                deviceAdapter.add(entry);
            }
        }

        deviceAdapter.notifyDataSetChanged();

        Handler handler = new Handler();
        // Posts a task on a new Handler to run 10000 ms, that is 10 s, after the scan starts.
        handler.postDelayed(new f_2(8, this), 10000L);

        // The callback is created once and reused. If no LE scanner exists on that first call, the
        // method returns before scanState becomes 1, so stopScan will not try to stop anything.
        if (scanCallback == null) {
            scanCallback = new r_2(this);

            if (bluetoothAdapter.getBluetoothLeScanner() == null) {
                return;
            }
        }

        // scan only for devices offering the MIDI service
        ArrayList<ScanFilter> filters = new ArrayList<>();
        ParcelUuid serviceUuid = new ParcelUuid(CoreMIDIBLEDriver.MIDI_SERVICE_UUID);
        filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
        ScanSettings.Builder settingsBuilder =
                new ScanSettings.Builder().setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        settingsBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        ScanSettings settings = settingsBuilder.build();
        BluetoothLeScanner scanner = ((BLEDeviceListActivity) scanCallback.h).bluetoothAdapter.getBluetoothLeScanner();
        // getBluetoothLeScanner can return null, for instance when Bluetooth is off. In that case
        // the scan is skipped, but the state and the button still switch to scanning.
        if (scanner != null) {
            scanner.startScan(filters, settings, (ScanResultCallback) scanCallback.g);
        }

        scanState = 1;
        scanButton.setText(R.string.ble_scan_stop);
    }

    public final void stopScan() {
        if (scanState == 1 && scanCallback != null) {
            BluetoothLeScanner scanner = ((BLEDeviceListActivity) scanCallback.h).bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan((ScanResultCallback) scanCallback.g);
            }
        }

        // State and button text are reset on every call, even when no scan was running.
        scanState = DEFAULT_STATE;
        scanButton.setText(R.string.ble_scan);
    }
}
