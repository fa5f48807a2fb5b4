/*
 * Schedules events on its executor: a TaskRunner hands each one to its backend and stores it in
 * the guard, the event database, for the work scheduler to upload.
 */
package scheduling;

import androidx.emoji2.text.v_2;

import app.task.TaskRunner;

import backend.Backend;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import transport.Event;
import transport.TransportContext;

public final class EventScheduler implements Scheduler {
    public static final Logger LOGGER = Logger.getLogger("TransportRuntime.EventScheduler");
    public final Executor executor;
    public final Map<String, Backend> backends;
    public final Object guard;
    public final v_2 workScheduler;

    public EventScheduler(Executor executor, Map<String, Backend> backends, Object guard, v_2 workScheduler) {
        this.executor = executor;
        this.backends = backends;
        this.guard = guard;
        this.workScheduler = workScheduler;
    }

    @Override
    public void schedule(TransportContext context, Event event) {
        executor.execute(new TaskRunner(this, context, event));
    }
}
