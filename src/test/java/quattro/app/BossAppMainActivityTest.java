/*
 * Exercises the main activity under Robolectric: the startup layout and page, the JavaScript
 * plugins, lifecycle calls passed to plugins, shared text sent to the page, the BLE scan
 * permission and enable flow, the secondary web view's file chooser, and zoom fitting. Messages to
 * the page are read back as the last script evaluated on the main web view, in the form
 * receive("plugin\fevent\f..."). The start helper sets webEnabled before setup() so the flag is in
 * place when the activity is created; tests that need the secondary web view pass true.
 */
package quattro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quattro.BLE.CoreMIDIBLEDriver.MIDI_SERVICE_UUID;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.layout.LayoutChangeListener;

import ble.BleBridge;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.roland.BossKatana3Editor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import plugin.AndroidPlugin;

import web.WebViewHandler;

@RunWith(RobolectricTestRunner.class)
public class BossAppMainActivityTest {
    /**
     * These permissions gate the scan path; tests grant them on the application or pass them back
     * through onRequestPermissionsResult.
     */
    private static final String[] SCAN = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private static ActivityController<BossAppMainActivity> start(boolean webEnabled) {
        ActivityController<BossAppMainActivity> controller = Robolectric.buildActivity(BossAppMainActivity.class);
        // Set on the bare instance before any lifecycle call, since setup() below runs creation.
        controller.get().webEnabled = webEnabled;
        // Light bars before creation, so that the theme's setting is seen to be applied.
        controller.get().getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        return controller.setup();
    }

    /**
     * Runs pending main-looper tasks first, so that posted script evaluations have happened before
     * the last one is read.
     */
    private static String lastScript(BossAppMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.mainWebView).getLastEvaluatedJavascript();
    }

    /**
     * The adapter from the system BluetoothManager; its shadow lets tests switch Bluetooth on or
     * off.
     */
    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    @Test
    public void startsWithTheMainLayoutPageAndPlugins() throws Exception {
        BossAppMainActivity activity = start(false).get();
        // The activity is declared singleTask, so later launches arrive through onNewIntent, which
        // controller.newIntent drives in the shared-text test.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        assertSame(activity.findViewById(R.id.main), activity.mainWebView.getParent());
        assertEquals("file:///android_asset/index.html", shadowOf(activity.mainWebView).getLastLoadedUrl());
        assertEquals(4, activity.plugins.size());
        // Each plugin is registered on the main web view as a JavaScript interface named "$$" plus
        // its name, and it is the same object that findPlugin returns.
        for (String name : new String[] {"bssUtil", "bssApp", "bssBle", "bssSystem"}) {
            assertSame(activity.findPlugin(name), shadowOf(activity.mainWebView).getJavascriptInterface("$$" + name));
        }
        TypedValue value = new TypedValue();
        // If the theme doesn't define windowLightStatusBar, resolveAttribute returns false and the
        // bars are expected to be dark.
        boolean light = activity.getTheme().resolveAttribute(android.R.attr.windowLightStatusBar, value, true)
                && value.data != 0;
        assertEquals(light, (activity.getWindow().getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0);
    }

    @Test
    public void lifecycleReachesEveryPluginInOrder() {
        ActivityController<BossAppMainActivity> controller = start(false);
        BossAppMainActivity activity = controller.get();
        List<String> calls = new ArrayList<>();
        // Recorders are placed at both ends of the plugin list, so the recorded order shows the
        // activity walking the list from front to back.
        for (String name : new String[] {"first", "last"}) {
            AndroidPlugin recorder = new AndroidPlugin(activity) {
                public String getName() { return name; }
                public void pause() { calls.add(name + " pause"); }
                public void resume() { calls.add(name + " resume"); }
                public void release() { calls.add(name + " release"); }
            };
            if (name.equals("first")) {
                activity.plugins.add(0, recorder);
            } else {
                activity.plugins.add(recorder);
            }
        }
        // With Bluetooth on and the permissions granted, startScan registers a scan callback at
        // once, with no prompts.
        shadowOf(adapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
        BleBridge bridge = (BleBridge) activity.findPlugin("bssBle");
        bridge.startScan();
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        assertEquals(1, shadowOf(scanner).getScanCallbacks().size());

        // Per the expected list, each pause and resume reaches both recorders in list order, stop
        // reaches neither, and destroy releases both. By the end, the BLE bridge's scan is stopped
        // and its callback field is cleared.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("first pause", "last pause", "first resume", "last resume", "first pause",
                "last pause", "first release", "last release"), calls);
        assertEquals(0, shadowOf(scanner).getScanCallbacks().size());
        assertNull(bridge.scanCallback);
    }

    @Test
    public void sharedTextGoesToThePage() {
        ActivityController<BossAppMainActivity> controller = start(false);
        BossAppMainActivity activity = controller.get();
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"));
        // The shared type and text are joined with form feeds after the plugin and event names,
        // then JSON-quoted inside receive(...).
        String shared = "receive(" + JSONObject.quote("bssUtil\fonShareOpen\ftext/plain\fhi") + ")";
        assertEquals(shared, lastScript(activity));
        // A non-text type and a text/plain intent without EXTRA_TEXT send nothing, so the last
        // script stays the shared one.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "x"));
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals(shared, lastScript(activity));
    }

    @Test
    public void pageScansForBleDevices() {
        BossAppMainActivity activity = start(false).get();
        ShadowActivity shadow = shadowOf(activity);
        BleBridge bridge = (BleBridge) activity.findPlugin("bssBle");
        // With Bluetooth off and no permissions granted, one permission request and exactly one
        // activity-for-result start are made, both with request code 257.
        shadowOf(adapter()).setEnabled(false);
        bridge.startScan();
        assertEquals(257, shadow.getLastRequestedPermission().requestCode);
        assertEquals(257, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());

        // After an empty result array and then a denial, the page has been sent onScanCancel and
        // no scan callback is held.
        activity.onRequestPermissionsResult(257, SCAN, new int[0]);
        activity.onRequestPermissionsResult(257, SCAN, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("receive(\"bssBle\\fonScanCancel\")", lastScript(activity));
        assertNull(bridge.scanCallback);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
        // Once granted, the adapter is still off, so the activity asks the user to enable
        // Bluetooth with request code 256.
        activity.onRequestPermissionsResult(257, SCAN, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(256, enable.requestCode);

        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        // A BLE advertising record of 18 bytes: a length byte of 17 (type plus UUID), AD type 7
        // (complete list of 128-bit service UUIDs), then the MIDI service UUID in little-endian
        // order, low half first.
        ByteBuffer advertised = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
                .putLong(MIDI_SERVICE_UUID.getLeastSignificantBits()).putLong(MIDI_SERVICE_UUID.getMostSignificantBits());
        // The result is queued before the scan starts, so the scan begun on the enable result
        // reports it (RSSI -50).
        shadowOf(scanner).addScanResult(new ScanResult(adapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertised.array()), -50, 0));
        shadowOf(adapter()).setEnabled(true);
        // An OK result for code 256 starts the scan, and the page receives onScanResult with the
        // device address; the last field is null for this device.
        activity.onActivityResult(256, Activity.RESULT_OK, null);
        assertEquals("receive(\"bssBle\\fonScanResult\\f00:11:22:33:44:55\\fnull\")", lastScript(activity));

        // A cancelled enable result leaves no scan callback on the scanner.
        activity.onActivityResult(256, Activity.RESULT_CANCELED, null);
        assertEquals(0, shadowOf(scanner).getScanCallbacks().size());
    }

    @Test
    public void secondaryWebViewHandsPickedFilesToThePage() {
        BossAppMainActivity activity = start(true).get();
        // The secondary web view exposes its bridge as "bts"; the bssWeb plugin holds the same
        // view, and the activity's chrome client is installed on it.
        assertSame(activity.webView.bridge, shadowOf(activity.webView).getJavascriptInterface("bts"));
        assertSame(activity.webView, ((WebViewHandler) activity.findPlugin("bssWeb")).webView);
        assertSame(activity.chromeClient, shadowOf(activity.webView).getWebChromeClient());

        List<Object> received = new ArrayList<>();
        // Records a null answer as null and any other answer as a list, so that answers can be
        // compared.
        ValueCallback<Uri[]> callback = uris -> received.add(uris == null ? null : Arrays.asList(uris));
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        activity.chromeClient.onShowFileChooser(activity.webView, callback, params);
        // The chooser is started for result with request code 11.
        assertEquals(11, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://files/1");
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked));
        // The first answer uses up the pending callback, so this repeat records nothing. The four
        // results therefore yield three entries: the picked Uri, null for a result without data,
        // and null for the cancel.
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked));
        activity.chromeClient.onShowFileChooser(activity.webView, callback, params);
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent());
        // a cancelled chooser answers the page too
        activity.chromeClient.onShowFileChooser(activity.webView, callback, params);
        activity.onActivityResult(11, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Arrays.asList(picked), null, null), received);
    }

    @Test
    public void zoomFitsTheDesignIntoTheMainView() {
        BossAppMainActivity activity = start(true).get();
        float density = activity.getResources().getDisplayMetrics().density;
        // Before any design size is set, computeZoom gives 100 times the display density.
        assertEquals(100.0 * density, activity.computeZoom(), 0.001);
        activity.designWidth = 1200;
        activity.designHeight = 1600;
        // Robolectric's WebView keeps no frame of its own, so the laid-out size is set directly.
        ReflectionHelpers.setField(activity.mainWebView, "mRight", 1080);
        ReflectionHelpers.setField(activity.mainWebView, "mBottom", 2000);
        // Worked example: 1080/1200 = 0.9 and 2000/1600 = 1.25, and the smaller ratio 0.9 gives a
        // zoom of 90.
        assertEquals(90.0, activity.computeZoom(), 0);
        // A layout change passes the same computed zoom on to the secondary web view's scale.
        new LayoutChangeListener(1, activity).onLayoutChange(activity.mainWebView, 0, 0, 1080, 2000, 0, 0, 0, 0);
        assertEquals(90.0, activity.webView.scale, 0);
    }
}
