/*
 * Runnable for an activity; kind 1 finishes it.
 */
package androidx.activity;

public final class d_2 implements Runnable {
    public final q_2 activity;
    public final int kind;

    public d_2(q_2 activity, int kind) {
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
