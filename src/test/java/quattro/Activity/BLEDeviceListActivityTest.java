/*
 * Runs BLEDeviceListActivity against Robolectric's Bluetooth shadows, with a real
 * CoreMIDIBLEDriver service bound in through the application shadow. Each test starts the activity
 * with the adapter on or off and with permissions granted or not. It then drives the activity
 * through its scan button, permission and enable-request results, and device-list taps. Finally it
 * checks toasts, scan filters, scan state, device entries, GATT state and the driver's local
 * broadcasts.
 */
package quattro.Activity;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;

import app.task.DeviceEntry;

import broadcast.LocalBroadcaster;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.roland.BossKatana3Editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import quattro.BLE.CoreMIDIBLEDriver;

@RunWith(RobolectricTestRunner.class)
public class BLEDeviceListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter =
            ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    /**
     * The driver is handed to the activity through the bind-service shadow, so the test and the
     * activity share it and its devices map.
     */
    private final CoreMIDIBLEDriver driver = Robolectric.buildService(CoreMIDIBLEDriver.class).create().get();
    private ActivityController<BLEDeviceListActivity> controller;
    private BLEDeviceListActivity list;

    private void start(boolean enabled, boolean granted) {
        // This is registered before setup so that a bind made during setup gets the driver's own
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreMIDIBLEDriver.class), driver.onBind(null));
        shadowOf(adapter).setEnabled(enabled);
        if (granted) {
            shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        }
        controller = Robolectric.buildActivity(BLEDeviceListActivity.class).setup();
        list = controller.get();
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /**
     * Delivers a scan result for the address to the first active scan's callback, as if the device
     * had been found.
     */
    private void found(String address) {
        scanner().getActiveScans().get(0).scanCallback()
                .onScanResult(1, new ScanResult(adapter.getRemoteDevice(address), null, 0, 0));
    }

    @Test
    public void withoutAdapterSaysSoAndFinishes() {
        // The shadow reports no Bluetooth support for this test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(true, true);
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void scansForMidiDevicesOncePermitted() {
        start(true, false);
        list.scanButton.performClick();
        // Without the scan permissions, the click asks for them with request code 2 instead of
        // scanning.
        assertEquals(2, shadowOf(list).getLastRequestedPermission().requestCode);
        // an interrupted request has no results and counts as refused
        list.onRequestPermissionsResult(2, null, new int[0]);
        assertEquals(app.getString(R.string.ble_cannot_scan), ShadowToast.getTextOfLatestToast());
        list.onRequestPermissionsResult(2, null, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.ble_cannot_scan), ShadowToast.getTextOfLatestToast());
        list.onRequestPermissionsResult(2, null, new int[] {PackageManager.PERMISSION_GRANTED});

        // The grant starts a scan filtered on the MIDI service UUID and relabels the button to
        // stop.
        assertEquals(new ParcelUuid(CoreMIDIBLEDriver.MIDI_SERVICE_UUID),
                scanner().getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
        assertEquals(app.getString(R.string.ble_scan_stop), list.scanButton.getText().toString());
        found("00:00:00:00:00:01");
        found("00:00:00:00:00:02");
        found("00:00:00:00:00:01");
        // The repeated first address does not add a third entry.
        assertEquals(2, list.devices.size());

        list.scanButton.performClick();
        assertTrue(scanner().getActiveScans().isEmpty());
        assertEquals(app.getString(R.string.ble_scan), list.scanButton.getText().toString());
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        list.scanButton.performClick();
        // Starting a new scan clears the previous results.
        assertEquals(0, list.devices.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, list.scanState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The scan is still running at 9 seconds and stopped at 10, so it times out in between.
        assertEquals(0, list.scanState);

        list.scanButton.performClick();
        // Pausing and stopping the activity ends the scan started just before.
        controller.pause().stop();
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void asksToEnableBluetoothAndClosesWhenRefused() {
        start(false, true);
        ShadowActivity shadow = shadowOf(list);
        list.scanButton.performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // With the adapter off, the click asks to enable Bluetooth rather than scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        // An OK result with the adapter now on starts the scan.
        assertEquals(1, list.scanState);

        list.scanButton.performClick();
        shadowOf(adapter).setEnabled(false);
        list.scanButton.performClick();
        // Refusing the enable request closes the activity.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void connectsAndDisconnectsTappedDevicesThroughTheDriver() {
        List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter(CoreMIDIBLEDriver.ACTION_GATT_DISCONNECTED);
        filter.addAction(CoreMIDIBLEDriver.ACTION_GATT_CONNECT_FAILED);
        LocalBroadcaster.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        String address = "00:00:00:00:00:03";
        start(true, true);
        list.scanButton.performClick();
        found(address);
        list.deviceList.performItemClick(null, 0, 0);
        // Tapping a found device stops the scan and has the driver connect to it.
        assertEquals(0, list.scanState);
        BluetoothGatt gatt = driver.devices.get(address).gatt;
        BluetoothGattService midi = new BluetoothGattService(CoreMIDIBLEDriver.MIDI_SERVICE_UUID, 0);
        midi.addCharacteristic(new BluetoothGattCharacteristic(CoreMIDIBLEDriver.MIDI_IO_UUID, 0, 0));
        shadowOf(gatt).addDiscoverableService(midi);
        shadowOf(gatt).notifyConnection(address);
        shadowOf(Looper.getMainLooper()).idle();
        // After the MIDI service is offered and the main looper runs the callbacks, the entry
        // shows state 2.
        assertEquals(2, ((DeviceEntry) list.devices.get(0)).state);

        list.scanButton.performClick();
        assertEquals(1, list.devices.size());
        // Rescanning keeps the connected device as a single entry with its state.
        assertEquals(2, ((DeviceEntry) list.devices.get(0)).state);
        list.deviceList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((DeviceEntry) list.devices.get(0)).state);
        // Tapping a connected device disconnects it, closes its GATT and sets the entry back to 0.
        assertTrue(shadowOf(gatt).isClosed());

        list.deviceList.performItemClick(null, 0, 0);
        // The third tap connects on a new GATT with no MIDI service added, and the broadcasts must
        // end with connect-failed.
        shadowOf(driver.devices.get(address).gatt).notifyConnection(address);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(CoreMIDIBLEDriver.ACTION_GATT_DISCONNECTED,
                CoreMIDIBLEDriver.ACTION_GATT_CONNECT_FAILED), actions);
        assertTrue(driver.connectedDevices().isEmpty());

        controller.destroy();
        // Destroying the activity unbinds its service connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(list.serviceConnection));
    }
}
