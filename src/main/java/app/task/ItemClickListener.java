/*
 * Taps on a list entry. Kind 0, the BLE list: stops the scan, then disconnects a connected device
 * or connects any other through the driver. Kind 1, the file panel: enters a directory, or returns
 * a file and closes the panel.
 */
package app.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import quattro.Activity.BLEDeviceListActivity;
import quattro.Activity.OpenPanelActivity;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final int kind;
    private final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            BLEDeviceListActivity activity = (BLEDeviceListActivity) target;
            activity.stopScan();
            DeviceEntry entry = (DeviceEntry) activity.devices.get(position);
            if (entry.state == 2) {
                activity.midiDriver.disconnect(entry.address);
            } else {
                activity.midiDriver.connect(entry.address);
            }
        } else {
            OpenPanelActivity activity = (OpenPanelActivity) target;
            File file = (File) activity.fileEntries.get(position);
            if (file.isDirectory()) {
                activity.pathStack.add(file.getAbsolutePath() + "/");
                activity.refreshList();
            } else {
                activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                activity.finish();
            }
        }
    }
}
