/*
 * Exercises the event transport runtime under Robolectric against its SQLite event store, its
 * job-based upload scheduling and a local HTTP log endpoint. setUp clears the static component so
 * each test initializes a fresh runtime, then waits on the scheduler's executor. tearDown waits
 * again before closing the database and clearing the component. The helpers read each stored
 * event's attempt count straight from the events table and the "attempt" extra of the single
 * pending upload job. The tests use these to trace how send results retry, back off or drop
 * events.
 */
package transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.emoji2.text.r_2;
import androidx.emoji2.text.v_2;

import app.audio.AudioDecoder;
import app.support.EventOptions;
import app.support.EventReporter;
import app.support.EventSink;
import app.support.InstallIdSource;
import app.task.TaskRunner;

import backend.EventData;
import backend.SendResult;

import components.ComponentDependency;
import components.ComponentSpec;
import components.InstanceFactory;

import events.EventDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import model.Encoding;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduling.EventScheduler;

import stubs.LogEndpoint;

import upload.EventUploader;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's JobScheduler keeps scheduled jobs, so pendingAttempt can inspect them.
     */
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private TransportRuntime runtime;
    private EventDatabase database;
    private EventScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        // A null component makes initialize build a new one; the first test shows that initialize
        // leaves an existing component in place.
        TransportRuntime.component = null;
        TransportRuntime.initialize(app);
        runtime = TransportRuntime.getInstance();
        database = (EventDatabase) runtime.eventStore;
        scheduler = (EventScheduler) runtime.scheduler;
        drainExecutor();
    }

    private void drainExecutor() throws Exception {
        ((ExecutorService) scheduler.executor).submit(() -> { }).get();
    }

    @After
    public void tearDown() throws Exception {
        drainExecutor();
        database.close();
        TransportRuntime.component = null;
    }

    private TransportContext context(String endpoint) {
        // The factory's context for an endpoint with a null second field; tests compare stored
        // rows by this context.
        return (TransportContext) runtime.createFactory(new EventData(endpoint, null)).h;
    }

    private long[] attempts() {
        // Rows are ordered by _id, so array indexes follow insertion order.
        Cursor cursor = database.getDatabase().rawQuery("SELECT num_attempts FROM events ORDER BY _id", null);
        long[] attempts = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            attempts[i] = cursor.getLong(0);
        }
        cursor.close();
        return attempts;
    }

    private int pendingAttempt() {
        List<JobInfo> pending = jobs.getAllPendingJobs();
        // Asserts that exactly one upload job is pending before reading its attempt number.
        assertEquals(1, pending.size());
        return pending.get(0).getExtras().getInt("attempt");
    }

    @Test
    public void runtimeIsInitializedOnceAndMakesFactories() throws Exception {
        // tearDown leaves the component null, so getInstance throws until initialize runs again.
        tearDown();
        try {
            TransportRuntime.getInstance();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Not initialized!", e.getMessage());
        }
        TransportRuntime.initialize(app);
        TransportComponent component = TransportRuntime.component;
        TransportRuntime.initialize(app);
        assertSame(component, TransportRuntime.component);
        runtime = TransportRuntime.getInstance();
        assertSame(runtime, TransportRuntime.getInstance());
        database = (EventDatabase) runtime.eventStore;
        scheduler = (EventScheduler) runtime.scheduler;

        v_2 factory = runtime.createFactory(new EventData("A", null));
        // A new factory offers the proto and json encodings; its context names the "cct" backend
        // and carries extras built from the endpoint "A".
        assertEquals(new HashSet<>(Arrays.asList(new Encoding("proto"), new Encoding("json"))), factory.g);
        TransportContext context = (TransportContext) factory.h;
        assertEquals("cct", context.backendName);
        assertArrayEquals("1$A\\".getBytes(), context.extras);
    }

    @Test
    public void scheduledEventIsStoredWithAnUploadJob() throws Exception {
        // Running the task stores one row and schedules one upload job with attempt 1; the job id
        // is checked against a fixed value.
        new TaskRunner(scheduler, context("http://localhost/log"), new Event("{\"n\":1}", Collections.emptyMap())).run();
        assertEquals(1, attempts().length);
        assertEquals(1, pendingAttempt());
        assertEquals(-1842888223, jobs.getAllPendingJobs().get(0).getId());
        // The stored entry is JSON holding the event payload and a metadata object with a model
        // field.
        JSONObject stored = new JSONObject(database.loadBatch(context("http://localhost/log")).values().iterator().next());
        assertEquals("{\"n\":1}", stored.getString("payload"));
        assertNotNull(stored.getJSONObject("metadata").getString("model"));

        // An event for the "other" backend isn't stored, so the row count stays at 1.
        new TaskRunner(scheduler, new TransportContext("other", null, model.Priority.DEFAULT),
                new Event("x", Collections.emptyMap())).run();
        assertEquals(1, attempts().length);
    }

    @Test
    public void sendResultsAreApplied() {
        EventUploader uploader = Robolectric.buildService(EventUploader.class).create().get();
        TransportContext context = context("http://localhost/log");
        Event event = new Event("{}", Collections.emptyMap());
        long first = database.persist(context, event);
        long second = database.persist(context, event);
        // The second row starts at 15 attempts, so the next failure removes it.
        database.getDatabase().execSQL("UPDATE events SET num_attempts = 15 WHERE _id = " + second);

        // Trace for status 2: the first row's attempts go from 0 to 1, the row at 15 is removed,
        // and a job is queued with attempt 4, one more than the 3 passed in.
        database.runGuarded(new AudioDecoder(uploader, new SendResult(2, 0), Arrays.asList(first, second), context, 3));
        assertArrayEquals(new long[] {1}, attempts());
        assertEquals(4, pendingAttempt());

        long third = database.persist(context, event);
        // Status 1 with a 60000 ms wait removes the first row, leaves the third row at 0, pushes
        // the next call time at least 50000 ms ahead, and resets the job's attempt to 1.
        database.runGuarded(new AudioDecoder(uploader, new SendResult(1, 60000), Arrays.asList(first), context, 4));
        assertArrayEquals(new long[] {0}, attempts());
        assertTrue(database.getNextCallTime(context) >= System.currentTimeMillis() + 50000);
        assertEquals(1, pendingAttempt());

        // Status 3 removes the third row, leaving the table empty.
        database.runGuarded(new AudioDecoder(uploader, new SendResult(3, 0), Arrays.asList(third), context, 1));
        assertEquals(0, attempts().length);
    }

    @Test
    public void uploadJobSendsStoredEvents() throws Exception {
        EventUploader uploader = Robolectric.buildService(EventUploader.class).create().get();
        // Port 0 lets the system pick a free port; a wait of 0 is returned to the uploader.
        try (LogEndpoint endpoint = new LogEndpoint(0, 0)) {
            TransportContext context = context(endpoint.url());
            database.persist(context, new Event("{\"n\":1}", Collections.emptyMap()));
            database.persist(context, new Event("{\"n\":2}", Collections.emptyMap()));
            // Both rows go out in one POST whose "events" array has 2 entries, and they are
            // deleted once the send succeeds.
            uploader.upload(context, 1);
            assertEquals(0, attempts().length);
            assertEquals(2, new JSONObject(endpoint.received.get(0)).getJSONArray("events").length());
        }
        // A send to port 1 on loopback fails, so the row stays with 1 attempt and a job with
        // attempt 2 is queued.
        TransportContext closed = context("http://127.0.0.1:1/log");
        new TaskRunner(scheduler, closed, new Event("{}", Collections.emptyMap())).run();
        uploader.upload(closed, 1);
        assertArrayEquals(new long[] {1}, attempts());
        assertEquals(2, pendingAttempt());
    }

    @Test
    public void eventReportIsFilledAndStored() throws Exception {
        EventData destination = new EventData("http://localhost/log", "key");
        EventReporter reporter = new EventReporter("app", "1.0", Optional.empty(), new InstallIdSource(app),
                "extra", new EventSink(destination));
        r_2 request = new r_2(new v_2(new EventOptions("")));
        new TaskRunner(reporter, request, "camera").run();
        // The report is stored through the scheduler's executor, so it is drained before the
        // database is read.
        drainExecutor();

        String id = new InstallIdSource(app).fetch();
        app.support.EventDetails details = (app.support.EventDetails) request.h;
        assertEquals(id, details.identifier);
        // An empty option label is reported as "NA", and the languages are the configuration's
        // locale tags.
        assertEquals("NA", details.optionLabel);
        assertEquals(10, details.category);
        assertEquals(Arrays.asList(app.getResources().getConfiguration().getLocales().toLanguageTags().split(",")),
                details.languages);
        String stored = database.loadBatch((TransportContext) runtime.createFactory(destination).h).values().iterator().next();
        // The stored payload is itself a JSON string, so it is parsed twice.
        JSONObject payload = new JSONObject(new JSONObject(stored).getString("payload"));
        assertEquals("CODE_SCANNER_SCAN_API", payload.getString("event"));
        assertEquals("camera", payload.getString("source"));
        assertEquals("extra", payload.getString("extras"));

        // With an identifier given, the reporter uses it directly; no install-id source is passed
        // here.
        new TaskRunner(new EventReporter("app", "1.0", Optional.of("cached"), null, null, new EventSink(destination)),
                request = new r_2(new v_2(new EventOptions("front"))), "camera").run();
        assertEquals("cached", ((app.support.EventDetails) request.h).identifier);
        assertEquals("front", ((app.support.EventDetails) request.h).optionLabel);
    }

    @Test
    public void builderRole() {
        // Used here as a builder: the first class plus the listed interfaces are what the spec
        // provides.
        AudioDecoder builder = new AudioDecoder(String.class, new Class[] {CharSequence.class});
        try {
            // A dependency on a type the spec itself provides is rejected.
            builder.addDependency(new ComponentDependency(CharSequence.class));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Building without the codec fails with the message naming the missing factory.
            builder.build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Missing required property: factory.", e.getMessage());
        }
        builder.addDependency(new ComponentDependency(Integer.class));
        builder.codec = new InstanceFactory() { };
        ComponentSpec spec = builder.build();
        assertEquals(new HashSet<>(Arrays.asList(String.class, CharSequence.class)), spec.provided);
        assertEquals(1, spec.dependencies.size());
        try {
            // A null interface fails at construction with "Null interface".
            new AudioDecoder(String.class, new Class[] {null});
            fail();
        } catch (NullPointerException e) {
            assertEquals("Null interface", e.getMessage());
        }
    }
}
