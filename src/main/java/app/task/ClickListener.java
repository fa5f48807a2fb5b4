/*
 * Buttons of the BLE list: kind 0 closes it; kind 1 stops a running scan, or else starts one once
 * the scan permissions are held, asking for them (request 2) when they are not.
 */
package app.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import quattro.Activity.BLEDeviceListActivity;

public final class ClickListener implements View.OnClickListener {
    private final BLEDeviceListActivity activity;
    private final int kind;

    public ClickListener(BLEDeviceListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.finish();
        } else if (activity.scanState == 1) {
            activity.stopScan();
        } else {
            String[] permissions = missingScanPermissions(activity);
            if (permissions != null) {
                activity.requestPermissions(permissions, 2);
                return;
            }
            activity.startScan();
        }
    }

    /** The scan permissions when one of them is not held yet, else null. */
    public static String[] missingScanPermissions(Activity activity) {
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return permissions;
            }
        }
        return null;
    }
}
