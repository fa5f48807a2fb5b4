/*
 * Serves several callers as a Runnable; the kind says what run does with the target: 22 schedules
 * an upload for each transport context that has stored events (target: the work initializer); 8
 * stops the scan of a BLEDeviceListActivity.
 */
package androidx.fragment.app;

import transport.WorkInitializer;

import quattro.Activity.BLEDeviceListActivity;

import transport.TransportContext;

public final class f_2 implements Runnable {
    public final int kind;
    public final Object target;

    public f_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 22: {
                WorkInitializer initializer = (WorkInitializer) target;
                for (TransportContext context : initializer.store.loadActiveContexts()) {
                    initializer.workScheduler.schedule(context, 1, false);
                }
                break;
            }
            case 8:
                ((BLEDeviceListActivity) target).stopScan();
                break;
            default:
                break;
        }
    }
}
