/*
 * The upload job: sends a transport context's stored events through its backend and applies the
 * answer to the event store. scheduler, store and clock come from the runtime.
 */
package upload;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import app.audio.AudioDecoder;

import backend.SendResult;

import events.EventDatabase;

import java.util.LinkedHashMap;

import scheduling.EventScheduler;

import transport.TransportContext;
import transport.TransportRuntime;

public final class EventUploader extends JobService {
    public Object scheduler;
    public Object store;
    public Object clock;
    private EventScheduler eventScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
        TransportRuntime.initialize(getApplicationContext());
        TransportRuntime runtime = TransportRuntime.getInstance();
        // The cast requires the runtime's scheduler to be an EventScheduler; every job uses its
        // executor and backends.
        eventScheduler = (EventScheduler) runtime.scheduler;
        scheduler = eventScheduler.workScheduler;
        store = runtime.eventStore;
        clock = runtime.clock;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        // The job's extras carry the context: priority is an ordinal into Priority.values(), and
        // the extras string is decoded by EventDatabase.
        TransportContext context = new TransportContext(extras.getString("backendName"),
                EventDatabase.decodeExtras(extras.getString("extras")),
                model.Priority.values()[extras.getInt("priority")]);
        // The upload runs on the scheduler's executor, so the thread that calls onStartJob is not
        // blocked.
        eventScheduler.executor.execute(() -> {
            upload(context, extras.getInt("attempt"));
            // false asks for no reschedule. The job is finished this way even when upload returns
            // early on an empty batch.
            jobFinished(params, false);
        });
        // true tells the system that the job goes on after this returns, until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the system to reschedule a job that it stops.
        return true;
    }

    /** Sends the context's stored events and applies the result in one transaction. */
    public void upload(TransportContext context, int attempt) {
        EventDatabase database = (EventDatabase) store;
        // A LinkedHashMap keeps ids and payloads aligned, since keySet and values walk the same
        // entries in the same order.
        LinkedHashMap<Long, String> batch = database.loadBatch(context);
        if (batch.isEmpty()) {
            return;
        }
        // A backend name that is not in the map gives null here.
        SendResult result = eventScheduler.backends.get(context.backendName).send(context, batch.values());
        database.runGuarded(new AudioDecoder(this, result, batch.keySet(), context, attempt));
    }
}
