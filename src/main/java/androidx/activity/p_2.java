/*
 * Runnable posted to the main thread: kind 0 adds the dispatcher's registration to the activity's
 * lifecycle.
 */
package androidx.activity;

public final class p_2 implements Runnable {
    public final q_2 activity;
    public final k0_2 dispatcher;
    public final int kind;

    public p_2(q_2 activity, k0_2 dispatcher, int kind) {
        this.activity = activity;
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.f_3.a(new h(dispatcher, activity));
        }
    }
}
