/*
 * Serves several callers; each constructor sets a role, and the untyped fields hold that role's
 * objects:
 * - view model provider: g the store, h the factory, i the creation extras; get looks up or makes;
 * - transport factory: g the encodings, h the transport context, i the runtime;
 * - scheduled event: g the EventScheduler, h the context, i the event; create stores it;
 * - work scheduler: g the Context, h the EventDatabase, i the Clock; schedule plans the upload jobs;
 * - event holder: h the event type, g_2 the options;
 * - WAV writer: g_2 the path, h the DataOutputStream, i the WavInfo; open and close the file;
 * - MIDI channel state: h controllers, g_2 note aftertouch, i pitch bend, byte[channel][...], -1
 *   unknown; reset forgets them all.
 */
package androidx.emoji2.text;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.PersistableBundle;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.audio.WavInfo;
import app.support.EventOptions;

import events.EventDatabase;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

    public v_2(ViewModelStore store, t_2 factory, CreationExtras extras) {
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

    /** WAV writer (kind 4): the fields stay null until open succeeds. */
    public v_2(int kind, boolean flag) {
    }

    /** MIDI channel state, all unknown. */
    public v_2(byte[][] controllers, byte[][] aftertouch, byte[][] pitchBend) {
        this.h = controllers;
        this.g_2 = aftertouch;
        this.i = pitchBend;
        reset();
    }

    /** The store's entry under key if it is a c, else one the factory makes, stored. */
    public Object get(String key, Class c) {
        ViewModelStore store = (ViewModelStore) g;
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
        scheduler.workScheduler.schedule(context, 1, false);
        return null;
    }

    /**
     * Schedules the upload job of the context, one job id per context: a pending job for the same
     * or a later attempt is kept unless force is set, and each attempt waits twice as long, at
     * least until the context's next call time.
     */
    public void schedule(TransportContext context, int attempt, boolean force) {
        Context appContext = (Context) g;
        JobScheduler jobs = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = Arrays.hashCode(new Object[] {context.backendName, Arrays.hashCode(context.extras),
                context.priority.ordinal()});
        JobInfo pending = jobs.getPendingJob(jobId);
        if (!force && pending != null && pending.getExtras().getInt("attempt") >= attempt) {
            return;
        }
        long backoff = 30000L << Math.min(attempt - 1, 16);
        long wait = ((EventDatabase) h).getNextCallTime(context) - ((Clock) i).getTime();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", context.backendName);
        extras.putString("extras", EventDatabase.encodeExtras(context));
        extras.putInt("priority", context.priority.ordinal());
        extras.putInt("attempt", attempt);
        jobs.schedule(new JobInfo.Builder(jobId, new ComponentName(appContext, EventUploader.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(Math.max(backoff, wait))
                .setExtras(extras)
                .build());
    }

    /**
     * Opens path for writing and writes a 44-byte header for the format's sample-rate,
     * channel-count and pcm-encoding, with both sizes 0 until close writes them; false on failure.
     */
    public boolean open(String path, MediaFormat f) {
        WavInfo info = new WavInfo();
        int encoding = f.getInteger(MediaFormat.KEY_PCM_ENCODING);
        info.audioFormat = (short) (encoding == AudioFormat.ENCODING_PCM_FLOAT ? 3 : 1);
        info.bitsPerSample = (short) (encoding == AudioFormat.ENCODING_PCM_8BIT ? 8
                : encoding == AudioFormat.ENCODING_PCM_24BIT_PACKED ? 24
                : encoding == AudioFormat.ENCODING_PCM_32BIT || encoding == AudioFormat.ENCODING_PCM_FLOAT ? 32 : 16);
        info.channels = (short) f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        info.sampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        info.blockAlign = (short) (info.channels * info.bitsPerSample / 8);
        info.byteRate = info.sampleRate * info.blockAlign;
        info.fmtSize = 16;
        info.riffSize = 36;
        info.dataOffset = 44;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(info.riffSize).put("WAVEfmt ".getBytes()).putInt(info.fmtSize)
                .putShort(info.audioFormat).putShort(info.channels).putInt(info.sampleRate).putInt(info.byteRate)
                .putShort(info.blockAlign).putShort(info.bitsPerSample).put("data".getBytes()).putInt(0);
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            out.write(header.array());
            g_2 = path;
            h = out;
            i = info;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the file that open opened and writes the RIFF and data sizes into its header. */
    public void close() {
        if (h == null) {
            return;
        }
        WavInfo info = (WavInfo) i;
        try {
            ((DataOutputStream) h).close();
            RandomAccessFile file = new RandomAccessFile((String) g_2, "rw");
            file.seek(4);
            file.writeInt(Integer.reverseBytes(36 + info.dataSize));
            file.seek(40);
            file.writeInt(Integer.reverseBytes(info.dataSize));
            file.close();
        } catch (IOException e) {
            // the file keeps the sizes written so far
        }
        h = null;
    }

    /** MIDI channel state: every value unknown (-1). */
    public void reset() {
        for (Object state : new Object[] {h, g_2, i}) {
            for (byte[] values : (byte[][]) state) {
                Arrays.fill(values, (byte) -1);
            }
        }
    }
}
