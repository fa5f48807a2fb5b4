/*
 * Work initializer: on its executor, schedules an upload for every context with stored events.
 */
package androidx.emoji2.text;

import events.EventDatabase;

import java.util.concurrent.Executor;

public final class z_2 {
    public final Object f;
    public final EventDatabase store;
    public final v_2 workScheduler;

    public z_2(Executor executor, EventDatabase store, v_2 workScheduler) {
        this.f = executor;
        this.store = store;
        this.workScheduler = workScheduler;
    }
}
