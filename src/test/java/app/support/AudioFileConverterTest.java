/*
 * Runs AudioFileConverter's resampling, reversing and channel splitting on WAV files made by
 * AudioTest.wav, and reads each output back with WavReader. path names a file under the temporary
 * folder without creating it, so the tests can also check that failed calls leave no file behind.
 */
package app.support;

import static app.audio.AudioTest.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import app.audio.WavReader;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFileConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /**
     * Checks the channel count, then returns the samples from a single readChunk call.
     */
    private static double[] read(String path, int channels) throws Exception {
        WavReader r = new WavReader(0);
        assertTrue(r.openFile(path));
        assertEquals(channels, r.format.channels);
        return r.readChunk();
    }

    /**
     * Encoding 4 is float PCM, so the outputs keep their values apart from rounding in the mix.
     */
    private static MediaFormat floatWav(int rate, int channels) {
        MediaFormat f = MediaFormat.createAudioFormat("audio/wav", rate, channels);
        f.setInteger(MediaFormat.KEY_PCM_ENCODING, 4);
        return f;
    }

    @Test
    public void resampleHalvesTheRateAndMixesChannels() throws Exception {
        // R is half of L; at the even frames that remain, L + R peaks at 0.75, above the loudest
        // sample 0.5, so the mix is scaled by 2/3
        String in = wav(tmp.newFile(), 1, 2, 44100, 16, 0.5, 0.25, 0, 0, -0.25, -0.125, 0, 0, 0.125, 0.0625, 0, 0,
                -0.5, -0.25, 0, 0);
        // The even frames (0.5, 0.25), (-0.25, -0.125), (0.125, 0.0625) and (-0.5, -0.25) sum to
        // 0.75, -0.375, 0.1875 and -0.75. Times 2/3 these give 0.5, -0.25, 0.125 and -0.5, within
        // 1e-6.
        assertTrue(AudioFileConverter.resampleAudioFile(in, path("mono.wav"), floatWav(22050, 1)));
        assertArrayEquals(new double[] {0.5, -0.25, 0.125, -0.5}, read(path("mono.wav"), 1), 1e-6);

        in = wav(tmp.newFile(), 1, 1, 8000, 16, 0.5, -0.25);
        assertTrue(AudioFileConverter.resampleAudioFile(in, path("stereo.wav"), floatWav(8000, 2)));
        // A mono source written to two channels copies each sample into both.
        assertArrayEquals(new double[] {0.5, 0.5, -0.25, -0.25}, read(path("stereo.wav"), 2), 0);
    }

    @Test
    public void convertToWavWritesTheFramesLastToFirst() throws Exception {
        String in = wav(tmp.newFile(), 1, 2, 8000, 16, 0.5, -0.5, 0.25, -0.25, 0.125, -0.125);
        assertTrue(AudioFileConverter.convertToWav(in, path("out.wav")));
        // The frames come out reversed, but left and right keep their order inside each frame.
        assertArrayEquals(new double[] {0.125, -0.125, 0.25, -0.25, 0.5, -0.5}, read(path("out.wav"), 2), 0);

        assertFalse(AudioFileConverter.convertToWav(path("missing.wav"), path("a.wav")));
        // A missing parent directory also fails, and neither failed call leaves an output behind.
        assertFalse(AudioFileConverter.convertToWav(in, path("missing/b.wav")));
        assertFalse(new File(path("a.wav")).exists() || new File(path("missing/b.wav")).exists());
    }

    @Test
    public void splitChannelsGivesEachFileTwo() throws Exception {
        String in = wav(tmp.newFile(), 1, 4, 8000, 16, 0.5, -0.5, 0.25, -0.25, 0.125, -0.125, 0.0625, -0.0625);
        assertTrue(AudioFileConverter.splitChannelsToFiles(in, new String[] {path("a.wav"), path("b.wav")}));
        // The four channels are split in pairs: channels 0 and 1 go to a.wav and channels 2 and 3
        // to b.wav, frame by frame.
        assertArrayEquals(new double[] {0.5, -0.5, 0.125, -0.125}, read(path("a.wav"), 2), 0);
        assertArrayEquals(new double[] {0.25, -0.25, 0.0625, -0.0625}, read(path("b.wav"), 2), 0);

        in = wav(tmp.newFile(), 1, 1, 8000, 16, 0.5);
        // the refused split leaves no file of this process open, the input's included
        int open = new File("/proc/self/fd").list().length;
        // One channel cannot fill two stereo files, so the split is refused.
        assertFalse(AudioFileConverter.splitChannelsToFiles(in, new String[] {path("c.wav"), path("d.wav")}));
        assertEquals(open, new File("/proc/self/fd").list().length);
        assertFalse(new File(path("c.wav")).exists() || new File(path("d.wav")).exists());
    }
}
