/*
 * Writes audio to a file along one of two paths chosen in open. For the "audio/wav" MIME type,
 * which WavReader.getMediaFormat produces, the path and format go to a v_2 instance, and each
 * later buffer is converted to the sample layout in that writer's WavInfo. For AAC, open starts a
 * MediaCodec encoder, a MediaMuxer and an EncoderThread, and writePcm then feeds the codec 16-bit
 * PCM, timestamped from a running frame count. Callers call open, then writePcm any number of times,
 * then release; open also calls release, so opening again ends the earlier session.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.emoji2.text.v_2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioWriter {
    public v_2 wavWriter;
    public MediaMuxer muxer;
    public MediaCodec codec;
    /**
     * Created and started only on the AAC path; a non-null value is what makes release queue an
     * end-of-stream buffer first.
     */
    public EncoderThread encoderThread;
    /**
     * Held as a double so the timestamp division in writePcm is done in floating point; set only on
     * the AAC path.
     */
    public double sampleRate;
    public int channelCount;
    /**
     * Frames already queued to the encoder, counting one frame per group of channelCount 16-bit
     * samples; it sets the next buffer's presentation time.
     */
    public int frameCount;

    public AudioWriter() {
        wavWriter = null;
        muxer = null;
        codec = null;
        encoderThread = null;
        sampleRate = 0.0;
        channelCount = 0;
        frameCount = 0;
    }

    /**
     * Does nothing when nothing is open, since every step is guarded by a null check; this lets
     * open call it unconditionally.
     */
    public final void release() {
        if (encoderThread != null) {
            // Signal the end of the stream to the encoder before stopping its thread
            int inputIndex = -1;
            // Polls with a 1000 µs timeout until the encoder frees an input slot; there is no
            // retry limit, so this waits until a slot appears.
            while (inputIndex < 0) {
                inputIndex = codec.dequeueInputBuffer(1000);
            }
            // Zero length and zero timestamp: the buffer carries only the flag.
            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // The thread is interrupted and joined before the codec is stopped below, so stop and
            // release run only after it has ended; an InterruptedException during join is ignored.
            encoderThread.interrupt();
            try {
                encoderThread.join();
            } catch (InterruptedException ignored) { }
            encoderThread = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            // The encoder thread has already released its muxer; this frees one that open left
            // before the thread started. Releasing twice does nothing.
            muxer.release();
            muxer = null;
        }
        if (wavWriter != null) {
            // Closes the file before dropping the reference.
            wavWriter.close();
            wavWriter = null;
        }

    }

    /**
     * Returns true once a session has started, and false for any MIME type other than the two
     * handled or when any step throws.
     */
    public final boolean open(String filePath, MediaFormat format) {
        // Ends any earlier session first, so state from two files never mixes.
        release();
        try {
            // getString returns null when the format has no MIME key, and equals then throws; the
            // catch below turns that into release and false.
            if (format.getString(MediaFormat.KEY_MIME).equals("audio/wav")) {
                v_2 writer = new v_2(4, false);
                writer.g_2 = null;
                writer.h = null;
                writer.i = null;
                wavWriter = writer;
                // wavWriter is already set before open runs, so it stays set even when open
                // returns false.
                return writer.open(filePath, format);
            }
            if (format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                // getInteger throws when a key is absent, which the catch handles the same way;
                // these two values drive the timestamps and frame counting in writePcm.
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                frameCount = 0;
                muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                // MediaCodec requires configure before start, and the thread is started only after
                // the codec is running.
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                encoderThread = new EncoderThread(this);
                encoderThread.start();
                return true;
            }
        } catch (Exception e) {
            // Undoes whatever was set up before the exception.
            release();
        }
        return false;
    }

    /**
     * Takes interleaved 32-bit floats in native byte order. On the WAV path they go to writePcm
     * unconverted; otherwise they become 16-bit PCM queued to the encoder in as many input buffers
     * as needed, and true is returned once every byte is queued.
     */
    public final boolean writePcm(byte[] data) {
        v_2 writer = wavWriter;
        if (writer != null) {
            return writePcm(writer, data);
        }
        // Convert the float samples to 16-bit PCM
        ByteBuffer floats = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // Half the input length, because each 4-byte float becomes a 2-byte short: 8 bytes (two
        // floats) give 4 bytes.
        ByteBuffer shorts = ByteBuffer.allocate(data.length/2).order(ByteOrder.nativeOrder());
        int count = data.length / 4;
        while (count > 0) {
            // Scales by 32768 and clamps to the short range: 0.5 gives 16384, and 1.0 gives 32768,
            // which clamps to 32767; the cast truncates toward zero.
            int value = (int) (floats.getFloat() * 32768.0f);
            if (value > 32767) {
                value = 32767;
            }
            if (value < -32768) {
                value = -32768;
            }
            shorts.putShort((short) value);
            count--;
        }
        byte[] buffer = shorts.array();
        int offset = 0;
        v_2 shortWriter = wavWriter;
        if (shortWriter != null) {
            return writePcm16(shortWriter, buffer);
        }
        // Feeds the converted bytes in pieces no larger than each input buffer, moving offset and
        // remaining in step.
        int remaining = buffer.length;
        while (remaining > 0) {
            // A negative index means no buffer freed up within 1000 µs, and the loop just tries
            // again.
            int index = codec.dequeueInputBuffer(1000);
            if (index >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                // clear resets position to zero and limit to capacity, so the limit read next is
                // the buffer's full size.
                inputBuffer.clear();
                int chunk = inputBuffer.limit();
                if (chunk > remaining) {
                    chunk = remaining;
                }
                inputBuffer.put(buffer, offset, chunk);
                // Microseconds at the start of this chunk, taken before frameCount advances: with
                // 44100 frames already queued at 44100 Hz it is 1,000,000.
                long presentationTimeUs = (long) (frameCount * 1000000L / sampleRate);
                codec.queueInputBuffer(index, 0, chunk, presentationTimeUs, 0);
                offset += chunk;
                remaining -= chunk;
                // Two bytes per sample times channelCount per frame: a 4096-byte chunk in stereo
                // adds 1024 frames.
                frameCount += chunk / (channelCount * 2);
            }
        }
        return true;
    }

    // Writes float samples to the WAV file in its sample format
    private boolean writePcm(v_2 writer, byte[] samples) {
        int i;
        byte clamped;
        // Returns false when h is null or no samples are given. The code treats h as a
        // DataOutputStream and i as a WavInfo whose channels, blockAlign, audioFormat and
        // bitsPerSample choose the output layout.
        if (writer.h != null && samples != null) {
            // Whole frames in the input at 4 bytes per float per channel; a trailing partial frame
            // is dropped. For 16-bit stereo (blockAlign 4), 32 input bytes are 4 frames and 16
            // output bytes.
            int frames = samples.length / (((WavInfo) writer.i).channels * 4);
            int outSize = ((WavInfo) writer.i).blockAlign * frames;
            int sampleCount = frames * ((WavInfo) writer.i).channels;
            ByteBuffer wrapped = ByteBuffer.wrap(samples);
            ByteOrder byteOrder = ByteOrder.nativeOrder();
            ByteBuffer input = wrapped.order(byteOrder);
            ByteBuffer allocated = ByteBuffer.allocate(outSize).order(byteOrder);
            // The last order call wins, so output is always little-endian, matching WAV sample
            // data, while input is read in native order.
            ByteBuffer output = allocated.order(ByteOrder.LITTLE_ENDIAN);
            // Format 3 copies the floats as they are, with no clamping.
            if (((WavInfo) writer.i).audioFormat == 3) {
                for (i = 0; i < sampleCount; i++) {
                    output.putFloat(input.getFloat());
                }
            } else {
                if (((WavInfo) writer.i).bitsPerSample != 8) {
                    if (((WavInfo) writer.i).bitsPerSample != 16) {
                        if (((WavInfo) writer.i).bitsPerSample != 24) {
                            if (((WavInfo) writer.i).bitsPerSample == 32) {
                                for (i = 0; i < sampleCount; i++) {
                                    // Scales by 2^31 in float arithmetic; the long holds results
                                    // at or past full scale so they can be clamped before the int
                                    // cast.
                                    long value = (long) (input.getFloat() * 2.14748365E9f);
                                    if (value > 2147483647L) {
                                        value = 2147483647L;
                                    }
                                    if (value < -2147483648L) {
                                        value = -2147483648L;
                                    }
                                    output.putInt((int) value);
                                }
                            }
                        } else {
                            for (i = 0; i < sampleCount; i++) {
                                // Scales by 2^23 and writes the low three bytes, least significant
                                // first: 0.5 gives 4194304, written as 00 00 40.
                                int value = (int) (input.getFloat() * 8388608.0f);
                                if (value > 8388607) {
                                    value = 8388607;
                                }
                                if (value < -8388608) {
                                    value = -8388608;
                                }
                                output.put((byte) value);
                                output.put((byte) (value >> 8));
                                output.put((byte) (value >> 16));
                            }
                        }
                    } else {
                        for (i = 0; i < sampleCount; i++) {
                            int value = (int) (input.getFloat() * 32768.0f);
                            if (value > 32767) {
                                value = 32767;
                            }
                            if (value < -32768) {
                                value = -32768;
                            }
                            output.putShort((short) value);
                        }
                    }
                } else {
                    for (i = 0; i < sampleCount; i++) {
                        // 8-bit WAV is unsigned with 128 as silence: 0.5 gives 192, -1.0 gives 0,
                        // and 1.0 gives 256, which clamps to 255.
                        int value = (int) (input.getFloat() * 128.0f) + 128;
                        if (value > 255) {
                            value = 255;
                        }
                        if (value < 0) {
                            clamped = 0;
                        } else {
                            clamped = (byte) value;
                        }
                        output.put(clamped);
                    }
                }
            }
            try {
                ((DataOutputStream) writer.h).write(output.array());
                ((WavInfo) writer.i).dataSize += outSize;
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    // Writes 16-bit samples to the WAV file in its sample format
    private boolean writePcm16(v_2 writer, byte[] samples) {
        int i;
        // Same layout rules as writePcm, but the input is native-order 16-bit shorts, so a frame
        // is 2 bytes per channel.
        if (writer.h != null && samples != null) {
            int frames = samples.length / (((WavInfo) writer.i).channels * 2);
            int outSize = ((WavInfo) writer.i).blockAlign * frames;
            int sampleCount = frames * ((WavInfo) writer.i).channels;
            ByteBuffer wrapped = ByteBuffer.wrap(samples);
            ByteOrder byteOrder = ByteOrder.nativeOrder();
            ByteBuffer input = wrapped.order(byteOrder);
            ByteBuffer allocated = ByteBuffer.allocate(outSize).order(byteOrder);
            ByteBuffer output = allocated.order(ByteOrder.LITTLE_ENDIAN);
            if (((WavInfo) writer.i).audioFormat == 3) {
                for (i = 0; i < sampleCount; i++) {
                    // Dividing by 32768 maps -32768 to exactly -1.0.
                    output.putFloat(((float) input.getShort()) / 32768.0f);
                }
            } else {
                if (((WavInfo) writer.i).bitsPerSample != 8) {
                    if (((WavInfo) writer.i).bitsPerSample != 16) {
                        if (((WavInfo) writer.i).bitsPerSample != 24) {
                            if (((WavInfo) writer.i).bitsPerSample == 32) {
                                for (i = 0; i < sampleCount; i++) {
                                    // Moves the short into the top 16 bits: 0x4000 becomes
                                    // 0x40000000, and the low half stays zero.
                                    output.putInt(input.getShort() << 16);
                                }
                            }
                        } else {
                            for (i = 0; i < sampleCount; i++) {
                                short sample = input.getShort();
                                // A zero low byte followed by the short's two bytes, which is the
                                // value times 256 as 24-bit little-endian.
                                output.put((byte) 0);
                                output.put((byte) sample);
                                output.put((byte) (sample >> 8));
                            }
                        }
                    } else {
                        for (i = 0; i < sampleCount; i++) {
                            output.putShort(input.getShort());
                        }
                    }
                } else {
                    for (i = 0; i < sampleCount; i++) {
                        // Addition binds tighter than the shift, so 32768 is added first: -32768
                        // maps to 0, 0 to 128 and 32767 to 255.
                        output.put((byte) (input.getShort() + 32768 >> 8));
                    }
                }
            }
            try {
                ((DataOutputStream) writer.h).write(output.array());
                ((WavInfo) writer.i).dataSize += outSize;
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
}
