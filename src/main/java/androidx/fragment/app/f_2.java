/*
 * Serves several callers; each constructor sets a role: the kind says what run does with the
 * target. Kind 8 stops the scan of a BLEDeviceListActivity.
 */
package androidx.fragment.app;

import quattro.Activity.BLEDeviceListActivity;

public final class f_2 implements Runnable {
    private final int kind;
    private final Object target;

    public f_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((BLEDeviceListActivity) target).stopScan();
                break;
        }
    }
}
