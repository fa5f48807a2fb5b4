/*
 * Runnable for an activity; kind 1 finishes it.
 */
package androidx.activity;

/**
 * Calls finish on the stored activity only when kind equals 1; for any other kind, run does
 * nothing.
 */
public final class FinishAction implements Runnable {
    public final ComponentActivity activity;
    public final int kind;

    public FinishAction(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            activity.finish();
        }
    }
}
