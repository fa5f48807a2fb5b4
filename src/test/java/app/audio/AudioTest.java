/*
 * Builds WAV files byte by byte and checks WavReader, AudioDecoder and AudioWriter against them
 * under Robolectric. riff assembles chunks made by chunk, fmt and pcm; wav writes the usual
 * fmt-then-data file and is also used by AudioFileConverterTest. Compressed audio goes through
 * codecs registered with ShadowMediaCodec, which tie one coded byte to the top byte of a 16-bit
 * sample, so every expected value can be written exactly.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Each chunk is its id, then the body length as a little-endian int, then the body: a "data"
     * chunk with a 6-byte body is 14 bytes long.
     */
    static byte[] chunk(String id, byte[] body) {
        return le(8 + body.length).put(id.getBytes()).putInt(body.length).put(body).array();
    }

    /** A 16-byte fmt body. */
    static byte[] fmt(int format, int channels, int rate, int bits) {
        // Block align is the number of bytes in one frame. At 2 channels and 16 bits it is 4,
        // which gives a byte rate of 8000 × 4 = 32000 at 8000 Hz.
        int align = channels * bits / 8;
        return le(16).putShort((short) format).putShort((short) channels).putInt(rate).putInt(rate * align)
                .putShort((short) align).putShort((short) bits).array();
    }

    /** Samples as little-endian PCM of the given depth, or as floats for format 3. */
    static byte[] pcm(int format, int bits, double... v) {
        ByteBuffer b = le(v.length * bits / 8);
        for (double x : v) {
            // q scales the sample to the signed range of the depth: 0.5 at 16 bits gives 16384,
            // written low byte first as 00 40. 8-bit samples are offset by 128, so -1 becomes 0.
            // Inputs must stay within [-1, 1).
            long q = Math.round(x * (1L << (bits - 1))) + (bits == 8 ? 128 : 0);
            for (int i = 0; i < bits; i += 8) {
                // For format 3 the loop copies the four bytes of the little-endian float instead,
                // so bits must be 32 there.
                b.put(format == 3 ? le(4).putFloat((float) x).get(i / 8) : (byte) (q >> i));
            }
        }
        return b.array();
    }

    static File riff(File f, byte[]... chunks) throws IOException {
        // The 64 KiB buffer bounds the file size. The size field at offset 4 is written as 0 and
        // patched once all chunks are in.
        ByteBuffer b = le(1 << 16).put("RIFF".getBytes()).putInt(0).put("WAVE".getBytes());
        for (byte[] c : chunks) {
            b.put(c);
        }
        // The size counts everything after the first 8 bytes, and the copy trims the buffer to the
        // bytes actually written.
        Files.write(f.toPath(), Arrays.copyOf(b.putInt(4, b.position() - 8).array(), b.position()));
        return f;
    }

    public static String wav(File f, int format, int channels, int rate, int bits, double... v) throws IOException {
        return riff(f, chunk("fmt ", fmt(format, channels, rate, bits)), chunk("data", pcm(format, bits, v))).getPath();
    }

    /** Native-order floats, as AudioDecoder gives them and AudioWriter takes them. */
    static byte[] bytes(float... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 4).order(ByteOrder.nativeOrder());
        b.asFloatBuffer().put(v);
        return b.array();
    }

    /**
     * Reverses bytes; any trailing bytes beyond a multiple of 4 are dropped.
     */
    static float[] floats(byte[] b) {
        float[] v = new float[b.length / 4];
        ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).asFloatBuffer().get(v);
        return v;
    }

    /** The device's AAC codecs as stand-ins: a coded byte is the top byte of a 16-bit sample. */
    static void addAacCodecs() {
        ShadowMediaCodec.addDecoder(AAC, new CodecConfig(512, 1024, (in, out) -> {
            while (in.hasRemaining()) {
                // 0x40 decodes to 0x4000, which is 0.5 as a 16-bit sample; 0xC0 gives -0.5.
                out.putShort((short) (in.get() << 8));
            }
        }));
        ShadowMediaCodec.addEncoder(AAC, new CodecConfig(1024, 512, (in, out) -> {
            // The encoder keeps the high byte of each 16-bit input sample; an odd last byte is
            // left unread.
            while (in.remaining() > 1) {
                out.put((byte) (in.getShort() >> 8));
            }
        }));
    }

    @Test
    public void wavReaderParsesEachDepthAndChunkLayout() throws Exception {
        // format, bits, the pcm-encoding reported
        for (int[] k : new int[][] {{1, 8, 3}, {1, 16, 2}, {1, 24, 21}, {1, 32, 22}, {3, 32, 4}}) {
            // Each case writes the same four stereo samples. The expected encodings are
            // AudioFormat's constants for 8-bit, 16-bit, 24-bit packed, 32-bit and float PCM.
            WavReader r = new WavReader(0);
            assertTrue(r.openFile(wav(tmp.newFile(), k[0], 2, 8000, k[1], -1, 0.5, 0.25, -0.125)));
            assertArrayEquals(new double[] {-1, 0.5, 0.25, -0.125}, r.readChunk(), 0);
            assertNull(r.readChunk());
            MediaFormat f = r.getMediaFormat();
            assertEquals(k[2], f.getInteger(MediaFormat.KEY_PCM_ENCODING));
            assertEquals(8000, f.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            assertEquals(2, f.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            // The bit rate is rate × channels × bits, which is 128000 in the 8-bit case.
            assertEquals(8000 * 2 * k[1], f.getInteger(MediaFormat.KEY_BIT_RATE));
            // Four samples over two channels make two frames, and 2 / 8000 s is 250 microseconds.
            assertEquals(250, f.getLong(MediaFormat.KEY_DURATION));
        }
        // an odd chunk skipped, data before fmt, and the extensible format naming PCM
        byte[] ext = le(40).put(fmt(0xFFFE, 1, 8000, 16)).putShort((short) 22).putShort((short) 16).putInt(4)
                .putInt(1).array();
        WavReader r = new WavReader(0);
        assertTrue(r.openFile(riff(tmp.newFile(), chunk("LIST", new byte[6]), chunk("data", pcm(1, 16, 0.5, -0.5)),
                chunk("fmt ", ext)).getPath()));
        assertEquals(2, r.getMediaFormat().getInteger(MediaFormat.KEY_PCM_ENCODING));
        // Two mono frames at 8000 Hz, again 250 microseconds.
        assertEquals(250, r.getMediaFormat().getLong(MediaFormat.KEY_DURATION));
        // readChunk stops at the end of the data chunk, before the fmt chunk
        assertArrayEquals(new double[] {0.5, -0.5}, r.readChunk(), 0);
        assertNull(r.readChunk());

        File text = tmp.newFile();
        Files.write(text.toPath(), "not a wave file".getBytes());
        // The reader is reused here: both a file that is not RIFF and a header with zero channels
        // are refused.
        assertFalse(r.openFile(text.getPath()));
        assertFalse(r.openFile(wav(tmp.newFile(), 1, 0, 8000, 16)));
    }

    @Test
    public void decoderReadsWavAndCompressedFiles() throws Exception {
        AudioDecoder d = new AudioDecoder();
        // 24-bit stereo at 4 Hz: eight samples make four frames, which is one second.
        assertTrue(d.open(wav(tmp.newFile(), 1, 2, 4, 24, 0.5, -0.5, 0.25, -0.25, 0, 0.125, -1, 0.75)));
        MediaFormat f = d.getFormat();
        assertEquals("audio/wav", f.getString(MediaFormat.KEY_MIME));
        assertEquals(4, f.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(2, f.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(21, f.getInteger(MediaFormat.KEY_PCM_ENCODING));
        assertEquals(1000000, f.getLong(MediaFormat.KEY_DURATION));
        short[] pcm = new short[8];
        // readPcmBytes gives 16-bit samples whatever the depth of the file: 0.5 becomes 0x4000 and
        // -1 becomes -0x8000.
        ByteBuffer.wrap(d.readPcmBytes()).order(ByteOrder.nativeOrder()).asShortBuffer().get(pcm);
        assertArrayEquals(new short[] {0x4000, -0x4000, 0x2000, -0x2000, 0, 0x1000, -0x8000, 0x6000}, pcm);
        assertNull(d.readPcmBytes());
        // 0.5 lands on frame 2 of the 4, so reading floats resumes at 0, 0.125.
        assertTrue(d.seekTo(0.5f));
        assertArrayEquals(new float[] {0, 0.125f, -1, 0.75f}, floats(d.readFloatSamples()), 0);

        // not a WAV file: the extractor's track through the platform decoder
        addAacCodecs();
        File aac = tmp.newFile();
        Files.write(aac.toPath(), new byte[] {1, 2, 3});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(aac.getPath()),
                MediaFormat.createAudioFormat(AAC, 44100, 1), new byte[] {0x40, (byte) 0xC0, 0x20});
        assertTrue(d.open(aac.getPath()));
        assertEquals(AAC, d.getFormat().getString(MediaFormat.KEY_MIME));
        assertArrayEquals(new float[] {0.5f, -0.5f, 0.25f}, floats(d.readFloatSamples()), 0);
        assertNull(d.readFloatSamples());
        // a decoder that gives its last samples in the buffer that marks the end
        ShadowMediaCodec.addDecoder(AAC, new CodecConfig(512, 1024, (in, out) -> {
            out.putShort((short) (in.hasRemaining() ? in.get() << 8 : 0x1000));
        }));
        assertTrue(d.open(aac.getPath()));
        assertArrayEquals(new float[] {0.5f}, floats(d.readFloatSamples()), 0);
        assertArrayEquals(new float[] {0.125f}, floats(d.readFloatSamples()), 0);
        assertNull(d.readFloatSamples());
        d.release();

        // A path with no file behind it makes open return false.
        assertFalse(d.open(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void writerWritesWavAtEachDepthAndAacThroughTheEncoder() throws Exception {
        for (int encoding : new int[] {3, 2, 21, 22, 4}) {
            File f = tmp.newFile();
            MediaFormat format = MediaFormat.createAudioFormat("audio/wav", 8000, 2);
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, encoding);
            AudioWriter w = new AudioWriter();
            assertTrue(w.open(f.getPath(), format));
            assertTrue(w.writePcm(bytes(-1, 0.5f, 0.25f, -0.125f)));
            assertTrue(w.writePcm(bytes(0.75f, 0)));
            w.release();
            WavReader r = new WavReader(0);
            assertTrue(r.openFile(f.getPath()));
            assertEquals(encoding, r.getMediaFormat().getInteger(MediaFormat.KEY_PCM_ENCODING));
            // Six samples in two channels make three frames. At 16 bits blockAlign is 4, so
            // dataSize is 12, riffSize 48 and the file 56 bytes: the writer adds nothing beyond
            // the 44-byte header and the data.
            assertEquals(3 * r.format.blockAlign, r.format.dataSize);
            assertEquals(36 + r.format.dataSize, r.format.riffSize);
            assertEquals(44 + r.format.dataSize, f.length());
            // The two writes come out in order as one stream of samples, with values exact at
            // every depth.
            assertArrayEquals(new double[] {-1, 0.5, 0.25, -0.125, 0.75, 0}, r.readChunk(), 0);
        }

        addAacCodecs();
        float[] v = new float[600];
        byte[] coded = new byte[600];
        for (int i = 0; i < 600; i++) {
            coded[i] = (byte) i;
            // (byte) i wraps above 127, so v covers [-1, 1) in steps of 1/128. The high byte kept
            // by the encoder then reproduces coded exactly, and the file holds only the encoder's
            // output.
            v[i] = coded[i] / 128f;
        }
        File aac = tmp.newFile();
        AudioWriter w = new AudioWriter();
        assertTrue(w.open(aac.getPath(), MediaFormat.createAudioFormat(AAC, 8000, 1)));
        assertTrue(w.writePcm(bytes(v)));
        w.release();
        assertArrayEquals(coded, Files.readAllBytes(aac.toPath()));

        // A writer asked for audio/flac fails to open.
        assertFalse(w.open(tmp.newFile().getPath(), MediaFormat.createAudioFormat("audio/flac", 8000, 1)));
    }
}
