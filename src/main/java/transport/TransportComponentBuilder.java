/*
 * Builds the transport component once: the event database, the clocks, the work scheduler, the
 * event scheduler with its "cct" backend, the work initializer and the runtime provider.
 */
package transport;

import android.content.Context;
import android.os.SystemClock;

import androidx.emoji2.text.v_2;

import backend.Backend;

import events.EventDatabase;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import remote.RemoteBackend;

import scheduling.EventScheduler;

import time.Clock;

public final class TransportComponentBuilder {
    /**
     * Must be set before build, which passes it to the database and the work scheduler.
     */
    public Context context;

    public TransportComponent build() {
        EventDatabase database = new EventDatabase(context, "transport_events.db");
        Clock wallClock = System::currentTimeMillis;
        Clock uptimeClock = SystemClock::elapsedRealtime;
        v_2 workScheduler = new v_2(context, database, wallClock);
        // The scheduler and the initializer share this single thread, so their tasks run one at a
        // time in the order they are submitted.
        Executor executor = Executors.newSingleThreadExecutor();
        // Only the name "cct" maps to a backend; a lookup by any other name gets null.
        Map<String, Backend> backends = Collections.singletonMap("cct", new RemoteBackend());
        EventScheduler scheduler = new EventScheduler(executor, backends, database, workScheduler);
        WorkInitializer initializer = new WorkInitializer(executor, database, workScheduler);
        // A one-slot array gives the lambda a mutable holder it can capture, and it also serves as
        // the lock.
        TransportRuntime[] runtime = new TransportRuntime[1];
        return new TransportComponent(() -> {
            // The lock makes concurrent first calls create a single runtime; every later call
            // returns that same one.
            synchronized (runtime) {
                if (runtime[0] == null) {
                    runtime[0] = new TransportRuntime(wallClock, uptimeClock, database, scheduler, initializer);
                }
                return runtime[0];
            }
        });
    }
}
