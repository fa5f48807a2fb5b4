/*
 * Holds a process-wide component that supplies the runtime, along with the two clocks, event store
 * and scheduler handed to the constructor. initialize must run before getInstance, which otherwise
 * throws. createFactory then builds a v_2 from a fixed encoding set and a context whose extras
 * carry the event's code and extras.
 */
package transport;

import android.content.Context;

import androidx.emoji2.text.v_2;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import scheduling.Scheduler;

public final class TransportRuntime {
    /**
     * Volatile so that the double-checked test in initialize sees a fully published component from
     * any thread.
     */
    public static volatile TransportComponent component = null;
    public final time.Clock clock;
    public final time.Clock upTimeClock;
    public final events.EventStorage eventStore;
    public final Scheduler scheduler;

    public TransportRuntime(time.Clock wallTimeClock, time.Clock uptimeClock,
                             events.EventStorage eventStore, Scheduler scheduler, WorkInitializer workInitializer) {
        this.clock = wallTimeClock;
        this.upTimeClock = uptimeClock;
        this.eventStore = eventStore;
        this.scheduler = scheduler;

        // The constructor hands a task to the initializer's executor and returns without waiting
        // for that task to run.
        workInitializer.executor.execute(new androidx.fragment.app.f_2(22, workInitializer));
    }

    public static TransportRuntime getInstance() {
        TransportComponent localComponent = component;
        if (localComponent == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return (TransportRuntime) localComponent.runtimeProvider.get();
    }

    public static void initialize(Context applicationContext) {
        // The unsynchronized check keeps later calls lock-free, and the second check inside the
        // lock stops two racing threads from each building a component.
        if (component == null) {
            synchronized (TransportRuntime.class) {
                if (component == null) {
                    TransportComponentBuilder builder = new TransportComponentBuilder();

                    Objects.requireNonNull(applicationContext);
                    builder.context = applicationContext;

                    component = builder.build();
                }
            }
        }
    }

    public final v_2 createFactory(Event event) {
        Set<model.Encoding> set;
        if (event != null) {
            set = Collections.unmodifiableSet(backend.EventData.encodings);
        } else {
            set = Collections.singleton(new model.Encoding("proto"));
        }

        Objects.requireNonNull(event);
        backend.EventData ev = (backend.EventData) event;
        
        String code = ev.code;
        String extras = ev.extras;
        // The bytes are null only when both code and extras are null. Otherwise the text is 1$,
        // the code, a single backslash and the extras, so code A with no extras gives the UTF-8
        // bytes of 1$A\.
        byte[] extrasBytes = (extras == null && code == null) ?
                null : ("1$" + code + "\\" + (extras == null ? "" : extras)).getBytes(StandardCharsets.UTF_8);

        TransportContext context = new TransportContext("cct", extrasBytes, model.Priority.DEFAULT);
        return new v_2(set, context, this, 11);
    }
}
