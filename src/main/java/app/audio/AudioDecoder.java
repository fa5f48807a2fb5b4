/*
 * One class serves three unrelated roles, chosen by constructor, and its five fields hold
 * different object types in each role. Every method casts the fields to its own role's types, so
 * calling a method on an instance built for another role fails with ClassCastException. As an
 * audio reader, open tries a WavReader and falls back to MediaExtractor plus MediaCodec;
 * getFormat, seekTo and the two read methods pick a path by which field is non-null, and release
 * frees it all. As a task, create applies the result of sending a batch of events to the event
 * database. As a builder, addDependency and build assemble a ComponentSpec.
 */
package app.audio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.emoji2.text.v_2;

import backend.SendResult;

import checks.Checks;

import common.NextCallUpdate;

import components.ComponentDependency;
import components.ComponentSpec;
import components.InstanceFactory;

import events.EventDatabase;
import events.EventStorage;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashSet;

import sync.GuardedTask;

import time.Clock;

import transport.TransportContext;

import upload.EventUploader;

public final class AudioDecoder implements GuardedTask {
    /**
     * Holds the selected audio track, the send attempt number, or the int handed to ComponentSpec,
     * depending on the constructor used.
     */
    public int trackIndex;
    /**
     * Holds a WavReader while a WAV file is open, the EventUploader for a task, or the set of
     * provided types for a builder.
     */
    public Object source;
    /**
     * Holds the MediaExtractor, the SendResult, or the set of dependencies.
     */
    public Object extractor;
    /**
     * Holds the MediaCodec, the sent events, or the InstanceFactory that build requires.
     */
    public Object codec;
    /**
     * Holds the BufferInfo that every codec read reuses, the TransportContext, or a set handed to
     * ComponentSpec.
     */
    public final Object bufferInfo;


    /**
     * Reader role: every resource stays null until open succeeds.
     */
    public AudioDecoder() {
        this.source = null;
        this.extractor = null;
        this.codec = null;
        this.trackIndex = 0;
        this.bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Task role: keeps everything create needs to apply one send result.
     */
    public AudioDecoder(EventUploader uploader, SendResult result, Iterable events, TransportContext transport, int attempt) {
        this.source = uploader;
        this.extractor = result;
        this.codec = events;
        this.bufferInfo = transport;
        this.trackIndex = attempt;
    }

    /**
     * Builder role: the component provides its own type plus each listed interface, and a null
     * interface throws before any interface is added.
     */
    public AudioDecoder(Class type, Class[] interfaces) {
        HashSet provided = new HashSet<>();
        this.source = provided;
        this.extractor = new HashSet<>();
        this.trackIndex = 0;
        this.bufferInfo = new HashSet<>();
        provided.add(type);
        for (Class anInterface : interfaces) {
            Checks.notNull(anInterface, "Null interface");
        }
        Collections.addAll((HashSet) this.source, interfaces);
    }

    public void addDependency(ComponentDependency dependency) {
        Class type = dependency.type;
        // A dependency on any provided type, e.g. one of the constructor's interfaces, is
        // rejected.
        if (((HashSet) this.source).contains(type)) {
            throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
        }
        ((HashSet) this.extractor).add(dependency);
    }

    @Override
    public Object create() {
        EventUploader uploader = (EventUploader) this.source;
        v_2 scheduler = (v_2) uploader.scheduler;
        EventStorage storage = (EventStorage) uploader.store;
        SendResult result = (SendResult) this.extractor;
        Iterable events = (Iterable) this.codec;
        TransportContext transport = (TransportContext) this.bufferInfo;
        int attempt = this.trackIndex;
        int status = result.status;
        // Status 2 keeps the events, raises each one's attempt count and deletes any that reached
        // 16 (e.g. 15 becomes 16 and is removed), both in one transaction so neither applies
        // alone; then scheduler.schedule gets the transport with attempt + 1.
        if (status == 2) {
            EventDatabase eventDatabase = (EventDatabase) storage;
            // An empty batch skips the SQL, but the scheduler call below still runs.
            if (events.iterator().hasNext()) {
                String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventDatabase.toIdList(events);
                SQLiteDatabase database = eventDatabase.getDatabase();
                database.beginTransaction();
                try {
                    database.compileStatement(sql).execute();
                    database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
            scheduler.schedule(transport, attempt + 1, false);
        } else {
            // Any other status deletes the sent events by id.
            EventDatabase eventDatabase = (EventDatabase) storage;
            if (events.iterator().hasNext()) {
                String sql = "DELETE FROM events WHERE _id in " + EventDatabase.toIdList(events);
                eventDatabase.getDatabase().compileStatement(sql).execute();
            }
            // Status 1 also stores a next-call time of clock time plus waitMillis, e.g. 10000 +
            // 60000 = 70000, inside a transaction.
            if (status == 1) {
                long nextCallTime = ((Clock) uploader.clock).getTime() + result.waitMillis;
                eventDatabase.runInTransaction(new NextCallUpdate(nextCallTime, transport));
            }
            SQLiteDatabase database = eventDatabase.getDatabase();
            database.beginTransaction();
            Boolean hasPending;
            try {
                Long contextId = EventDatabase.findContextId(database, transport);
                // No stored context for the transport means no events can be pending for it.
                if (contextId == null) {
                    hasPending = Boolean.FALSE;
                } else {
                    Cursor cursor = eventDatabase.getDatabase()
                            .rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                    try {
                        // One row is enough to show that events remain, hence LIMIT 1.
                        hasPending = cursor.moveToNext();
                    } finally {
                        cursor.close();
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // Remaining events for this transport lead to another scheduler.schedule call with 1
            // and true.
            if (hasPending) {
                scheduler.schedule(transport, 1, true);
            }
        }
        return null;
    }

    public ComponentSpec build() {
        // The factory is the only required property; both sets may be empty.
        boolean hasFactory = (InstanceFactory) this.codec != null;
        if (!hasFactory) {
            throw new IllegalStateException("Missing required property: factory.");
        }
        // The two sets are copied here, so later changes to this builder's sets do not reach the
        // built spec.
        return new ComponentSpec(new HashSet<>((HashSet) this.source), new HashSet<>((HashSet) this.extractor),
                this.trackIndex, (InstanceFactory) this.codec, (HashSet) this.bufferInfo);
    }

    /**
     * Frees the codec, then the extractor, then the WAV file, nulling each field, so a second call
     * does nothing and open can start fresh.
     */
    public final void release() {
        MediaCodec mediaCodec = (MediaCodec) this.codec;
        if (mediaCodec != null) {
            mediaCodec.stop();
            ((MediaCodec) this.codec).release();
            this.codec = null;
        }
        MediaExtractor mediaExtractor = (MediaExtractor) this.extractor;
        if (mediaExtractor != null) {
            mediaExtractor.release();
            this.extractor = null;
        }
        WavReader reader = (WavReader) this.source;
        if (reader != null) {
            RandomAccessFile file = reader.file;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
                reader.file = null;
            }
            this.source = null;
        }
    }

    public MediaFormat getFormat() {
        WavReader reader = (WavReader) this.source;
        if (reader != null) {
            WavInfo header = reader.format;
            // A WAV reader without a parsed header gives null rather than a format.
            if (header == null) {
                return null;
            }
            MediaFormat format = MediaFormat.createAudioFormat("audio/wav", header.sampleRate, header.channels);
            WavInfo current = reader.format;
            // Audio format 3 maps to float; otherwise 8, 16, 24 and 32 bits map to the matching
            // PCM encoding, and any other depth, e.g. 12, ends at 16-bit because that is set once
            // the depth is not 8.
            int encoding = AudioFormat.ENCODING_PCM_8BIT;
            if (current.audioFormat == 3) {
                encoding = AudioFormat.ENCODING_PCM_FLOAT;
            } else {
                short bits = current.bitsPerSample;
                if (bits != 8) {
                    encoding = AudioFormat.ENCODING_PCM_16BIT;
                    if (bits != 16) {
                        if (bits != 24) {
                            if (bits == 32) {
                                encoding = AudioFormat.ENCODING_PCM_32BIT;
                            }
                        } else {
                            encoding = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                    }
                }
            }
            format.setInteger("pcm-encoding", encoding);
            // byteRate is bytes per second, so times 8 gives bits per second, e.g. 176400 * 8 =
            // 1411200.
            format.setInteger("bitrate", reader.format.byteRate * 8);
            WavInfo last = reader.format;
            // Frames are dataSize / blockAlign, turned into microseconds, e.g. 176400 / 4 = 44100
            // frames, times 1000000 / 44100 = 1000000 us; integer division drops partial frames.
            format.setLong("durationUs", last.dataSize / last.blockAlign * 1000000L / last.sampleRate);
            return format;
        }
        MediaExtractor mediaExtractor = (MediaExtractor) this.extractor;
        if (mediaExtractor != null) {
            return mediaExtractor.getTrackFormat(this.trackIndex);
        }
        return null;
    }

    public final boolean open(String path) {
        // Closing any earlier source first keeps at most one file or codec open per instance.
        this.release();
        try {
            WavReader reader = new WavReader(0);
            reader.file = null;
            reader.format = null;
            reader.buffer = null;
            this.source = reader;
            // When openFile fails the reader is dropped, so the other methods take the codec path.
            if (reader.openFile(path)) {
                return true;
            }
            // not a WAV file, fall back to the platform decoder
            this.source = null;
            MediaExtractor mediaExtractor = new MediaExtractor();
            this.extractor = mediaExtractor;
            mediaExtractor.setDataSource(path);
            int trackCount = ((MediaExtractor) this.extractor).getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = ((MediaExtractor) this.extractor).getTrackFormat(i);
                String mime = trackFormat.getString("mime");
                // The first track with an audio MIME type is used and later audio tracks are
                // ignored.
                if (mime.startsWith("audio")) {
                    this.trackIndex = i;
                    MediaCodec mediaCodec = MediaCodec.createDecoderByType(mime);
                    this.codec = mediaCodec;
                    // The codec is configured with the track's format, the track is selected so
                    // readSampleData yields only its samples, and the codec is started last.
                    mediaCodec.configure(trackFormat, null, null, 0);
                    ((MediaExtractor) this.extractor).selectTrack(i);
                    ((MediaCodec) this.codec).start();
                    return true;
                }
            }
            // With no audio track the result is false, and the extractor stays held until release.
            return false;
        } catch (IOException e) {
            // A failed open, e.g. an unreadable path, leaves nothing open.
            this.release();
            return false;
        }
    }

    /**
     * Returns the next chunk as 16-bit PCM in native byte order, or null at the end; WAV data is
     * converted from its stored format, while codec output is returned as the decoder gives it.
     */
    public final byte[] readPcmBytes() {
        MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) this.bufferInfo;
        WavReader reader = (WavReader) this.source;
        byte[] result = null;
        int offset = 0;
        if (reader != null) {
            RandomAccessFile file = reader.file;
            if (file == null) {
                return null;
            }
            int bytesRead = 0;
            try {
                // One read fills at most reader.buffer and stops at the end of the data chunk, so
                // each call returns one chunk; nothing read at the end of the data gives null.
                bytesRead = file.read(reader.buffer, 0, reader.dataRemaining());
            } catch (IOException e) {
                // treated as nothing read
            }
            if (bytesRead > 0) {
                WavInfo header = reader.format;
                // Bytes per single-channel sample, e.g. blockAlign 4 over 2 channels is 2;
                // channels stay interleaved in the output.
                int sampleSize = header.blockAlign / header.channels;
                int count = bytesRead / sampleSize;
                ByteBuffer input = ByteBuffer.wrap(reader.buffer).order(ByteOrder.LITTLE_ENDIAN);
                // Two output bytes per sample, e.g. 4096 bytes of 24-bit input are 1365 samples,
                // or 2730 bytes; the one leftover byte is not converted.
                ByteBuffer output = ByteBuffer.allocate(count * 2).order(ByteOrder.nativeOrder());
                WavInfo current = reader.format;
                if (current.audioFormat == 3) {
                    while (count > 0) {
                        // Scales floats in -1..1 to the short range, e.g. 0.5 * 32767 truncates to
                        // 16383.
                        output.putShort((short) (int) (input.getFloat(offset) * 32767.0F));
                        offset += sampleSize;
                        count--;
                    }
                    return output.array();
                }
                short bits = current.bitsPerSample;
                if (bits == 8) {
                    while (count > 0) {
                        // 8-bit WAV is unsigned with 128 as silence: 128 gives 0, 255 gives 127 <<
                        // 8 = 32512, and 0 gives -32768.
                        output.putShort((short) ((input.get(offset) & 0xff) - 128 << 8));
                        offset += sampleSize;
                        count--;
                    }
                } else if (bits == 16) {
                    while (count > 0) {
                        output.putShort(input.getShort(offset));
                        offset += sampleSize;
                        count--;
                    }
                } else if (bits == 24) {
                    // keep the upper two bytes of each sample
                    while (count > 0) {
                        // For bytes 12 34 56 the little-endian short at offset + 1 is 0x5634.
                        output.putShort(input.getShort(offset + 1));
                        offset += sampleSize;
                        count--;
                    }
                } else if (bits == 32) {
                    while (count > 0) {
                        // The arithmetic shift keeps the sign and the top 16 bits, e.g. 0x7FFF0000
                        // becomes 0x7FFF.
                        output.putShort((short) (input.getInt(offset) >> 16));
                        offset += sampleSize;
                        count--;
                    }
                }
                result = output.array();
            }
            return result;
        }
        while (true) {
            // A zero timeout feeds input only while the codec has a free buffer at once.
            int inputIndex = ((MediaCodec) this.codec).dequeueInputBuffer(0L);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = ((MediaCodec) this.codec).getInputBuffer(inputIndex);
                int sampleSize = ((MediaExtractor) this.extractor).readSampleData(inputBuffer, 0);
                if (sampleSize >= 0) {
                    // Clears an end flag left in the shared BufferInfo, e.g. after the end was
                    // reached and a seek went back, so the end check below does not stop at once.
                    info.flags &= ~MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    ((MediaCodec) this.codec)
                            .queueInputBuffer(inputIndex, 0, sampleSize,
                            ((MediaExtractor) this.extractor).getSampleTime(), 0);
                    ((MediaExtractor) this.extractor).advance();
                    // Input keeps being fed until no buffer is free or the extractor runs out, and
                    // only then is output read.
                    continue;
                }
                ((MediaCodec) this.codec).queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            // Once the codec has marked the end, null is returned; the buffer that carries the
            // mark is still read and released below.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return null;
            }
            // Waits up to 1000 microseconds for output; status codes just start the next pass of
            // the loop.
            int outputIndex = ((MediaCodec) this.codec).dequeueOutputBuffer(info, 1000L);
            if (outputIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                    && outputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                    && outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                ByteBuffer outputBuffer = ((MediaCodec) this.codec).getOutputBuffer(outputIndex);
                // The decoded bytes are copied out so the codec buffer can be released at once.
                int length = info.size;
                byte[] pcmBytes = new byte[length];
                outputBuffer.get(pcmBytes);
                ((Buffer) outputBuffer).clear();
                ((MediaCodec) this.codec).releaseOutputBuffer(outputIndex, false);
                // Empty outputs are released and the loop continues, so callers never get a
                // zero-length array.
                if (length > 0) {
                    return pcmBytes;
                }
            }
        }
    }

    /**
     * Like readPcmBytes, but returns 32-bit floats in native order scaled to about -1..1, four
     * bytes per sample.
     */
    public final byte[] readFloatSamples() {
        WavReader reader = (WavReader) this.source;
        if (reader != null) {
            RandomAccessFile file = reader.file;
            byte[] result = null;
            if (file == null) {
                return null;
            }
            int offset = 0;
            int bytesRead = 0;
            try {
                bytesRead = file.read(reader.buffer, 0, reader.dataRemaining());
            } catch (IOException e) {
                // treated as nothing read
            }
            if (bytesRead > 0) {
                WavInfo header = reader.format;
                int sampleSize = header.blockAlign / header.channels;
                int count = bytesRead / sampleSize;
                ByteBuffer input = ByteBuffer.wrap(reader.buffer).order(ByteOrder.LITTLE_ENDIAN);
                ByteBuffer output = ByteBuffer.allocate(count * 4).order(ByteOrder.nativeOrder());
                WavInfo current = reader.format;
                if (current.audioFormat == 3) {
                    while (count > 0) {
                        output.putFloat(input.getFloat(offset));
                        offset += sampleSize;
                        count--;
                    }
                    return output.array();
                }
                short bits = current.bitsPerSample;
                if (bits == 8) {
                    while (count > 0) {
                        // e.g. 0 gives -1.0, 128 gives 0.0 and 255 gives 0.9921875.
                        output.putFloat(((input.get(offset) & 0xff) - 128) / 128.0F);
                        offset += sampleSize;
                        count--;
                    }
                } else if (bits == 16) {
                    while (count > 0) {
                        output.putFloat(input.getShort(offset) / 32768.0F);
                        offset += sampleSize;
                        count--;
                    }
                } else if (bits == 24) {
                    while (count > 0) {
                        // Builds a signed 24-bit value, with the top byte keeping its sign and the
                        // lower two masked; e.g. bytes 00 00 80 give -8388608, and -8388608 / 2^23
                        // = -1.0.
                        output.putFloat((input.get(offset + 2) << 16 | input.get(offset + 1) << 8 & 0xff00
                                | input.get(offset) & 0xff) / 8388608.0F);
                        offset += sampleSize;
                        count--;
                    }
                } else if (bits == 32) {
                    while (count > 0) {
                        // Divides by 2^31, e.g. 0x40000000 gives 0.5.
                        output.putFloat(input.getInt(offset) / 2147483648.0F);
                        offset += sampleSize;
                        count--;
                    }
                }
                result = output.array();
            }
            return result;
        }
        // Codec path: the decoded chunk is read as 16-bit native-order samples and widened to
        // floats.
        byte[] pcmBytes = this.readPcmBytes();
        if (pcmBytes != null) {
            ByteBuffer input = ByteBuffer.wrap(pcmBytes).order(ByteOrder.nativeOrder());
            // Each 2-byte short becomes a 4-byte float, so the size doubles, e.g. 4096 bytes
            // become 2048 floats, or 8192 bytes.
            ByteBuffer output = ByteBuffer.allocate(pcmBytes.length * 2).order(ByteOrder.nativeOrder());
            int count = pcmBytes.length / 2;
            while (count > 0) {
                output.putFloat(input.getShort() / 32768.0F);
                count--;
            }
            return output.array();
        }
        // null here means the codec has reached the end.
        return pcmBytes;
    }

    public final boolean seekTo(float seconds) {
        WavReader reader = (WavReader) this.source;
        if (reader != null) {
            RandomAccessFile file = reader.file;
            if (file != null) {
                WavInfo header = reader.format;
                // The byte position is aligned to frames: seconds times rate, truncated to whole
                // frames, times the frame size, plus the data offset; e.g. 1.5 s at 44100 Hz with
                // blockAlign 4 and offset 44 gives 66150 * 4 + 44 = 264644.
                long position = (long) (seconds * header.sampleRate) * header.blockAlign + header.dataOffset;
                try {
                    file.seek(position);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
            return false;
        }
        MediaExtractor mediaExtractor = (MediaExtractor) this.extractor;
        if (mediaExtractor != null) {
            long timeUs = (long) (seconds * 1000000.0F);
            // Jumps to the first sync sample at or after the target, then advances until a sample
            // reaches the target or the track ends, which gives -1.
            mediaExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
            while (true) {
                long sampleTime = ((MediaExtractor) this.extractor).getSampleTime();
                if (sampleTime >= timeUs || sampleTime == -1L) {
                    break;
                }
                ((MediaExtractor) this.extractor).advance();
            }
            ((MediaCodec) this.codec).flush();
            return true;
        }
        return false;
    }
}
