/*
 * Work initializer: on its executor, schedules an upload for every context with stored events.
 */
package transport;

import androidx.emoji2.text.v_2;

import events.EventDatabase;

import java.util.concurrent.Executor;

public final class WorkInitializer {
    public final Executor executor;
    public final EventDatabase store;
    public final v_2 workScheduler;

    public WorkInitializer(Executor executor, EventDatabase store, v_2 workScheduler) {
        this.executor = executor;
        this.store = store;
        this.workScheduler = workScheduler;
    }
}
