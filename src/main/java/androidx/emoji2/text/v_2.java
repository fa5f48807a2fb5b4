/*
 * Serves several callers; each constructor sets a role, and the untyped fields hold that role's
 * objects:
 * - view model provider: g the store, h the factory, i the creation extras; n looks up or makes;
 * - transport factory: g the encodings, h the transport context, i the runtime;
 * - scheduled event: g the EventScheduler, h the context, i the event; create stores it;
 * - work scheduler: g the Context, h the EventDatabase, i the Clock; G schedules upload jobs;
 * - event holder: h the event type, g_2 the options.
 */
package androidx.emoji2.text;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Base64;

import androidx.lifecycle.n0_2;

import app.support.EventOptions;

import events.EventDatabase;

import java.util.Arrays;
import java.util.Set;

import scheduling.EventScheduler;

import sync.GuardedTask;

import time.Clock;

import transport.Event;
import transport.TransportContext;
import transport.TransportRuntime;

import upload.EventUploader;

public final class v_2 implements GuardedTask {
    public Object g;
    public Object h;
    public Object i;
    public Object g_2;

    public v_2(n0_2 store, t_2 factory, b1.b_2 extras) {
        this.g = store;
        this.h = factory;
        this.i = extras;
    }

    public v_2(Set encodings, TransportContext context, TransportRuntime runtime, int role) {
        this.g = encodings;
        this.h = context;
        this.i = runtime;
    }

    public v_2(EventScheduler scheduler, TransportContext context, Event event, int role) {
        this.g = scheduler;
        this.h = context;
        this.i = event;
    }

    public v_2(Context context, EventDatabase database, Clock clock) {
        this.g = context;
        this.h = database;
        this.i = clock;
    }

    public v_2(EventOptions options) {
        this.g_2 = options;
    }

    /** The store's entry under key if it is a c, else one the factory makes, stored. */
    public Object n(String key, Class c) {
        n0_2 store = (n0_2) g;
        Object viewModel = store.map.get(key);
        if (c.isInstance(viewModel)) {
            return viewModel;
        }
        viewModel = ((t_2) h).create(c);
        store.map.put(key, viewModel);
        return viewModel;
    }

    /** Stores the event for its context, then schedules the context's upload. */
    @Override
    public Object create() {
        EventScheduler scheduler = (EventScheduler) g;
        TransportContext context = (TransportContext) h;
        ((EventDatabase) scheduler.guard).persist(context, (Event) i);
        scheduler.workScheduler.G(context, 1, false);
        return null;
    }

    /**
     * Schedules the upload job of the context, one job id per context: a pending job is kept
     * unless force is set, and each attempt waits twice as long, at least until the context's
     * next call time.
     */
    public void G(TransportContext context, int attempt, boolean force) {
        Context appContext = (Context) g;
        JobScheduler jobs = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = Arrays.hashCode(new Object[] {context.backendName, Arrays.hashCode(context.extras),
                context.priority});
        if (!force && jobs.getPendingJob(jobId) != null) {
            return;
        }
        long backoff = 30000L << Math.min(attempt - 1, 16);
        long wait = ((EventDatabase) h).getNextCallTime(context) - ((Clock) i).getTime();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", context.backendName);
        extras.putString("extras", context.extras == null ? null : Base64.encodeToString(context.extras, Base64.NO_WRAP));
        extras.putInt("priority", context.priority.ordinal());
        extras.putInt("attempt", attempt);
        jobs.schedule(new JobInfo.Builder(jobId, new ComponentName(appContext, EventUploader.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(Math.max(backoff, wait))
                .setExtras(extras)
                .build());
    }
}
