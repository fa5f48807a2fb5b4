/*
 * Changes the sample rate of interleaved native-order 32-bit floats by linear interpolation. The
 * position of the next output frame and the last input frame carry over from one resample call
 * to the next, so a stream cut into blocks comes out as if it were resampled whole.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class AudioResampler {
    private final int inRate;
    private final int outRate;
    /**
     * Where the next output frame falls, in input frames times outRate from the start of the
     * next block; -outRate is the previous block's last frame.
     */
    private long position;
    private float[] last;

    public AudioResampler(int inRate, int outRate) {
        this.inRate = inRate;
        this.outRate = outRate;
    }

    /** Returns floats unchanged when the rates match, and null for null. */
    public byte[] resample(int channels, byte[] floats) {
        if (floats == null || inRate == outRate) {
            return floats;
        }
        if (last == null) {
            last = new float[channels];
        }
        FloatBuffer in = ByteBuffer.wrap(floats).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int frames = floats.length / (channels * 4);
        long end = (long) (frames - 1) * outRate;
        int count = position > end ? 0 : (int) ((end - position) / inRate + 1);
        ByteBuffer out = ByteBuffer.allocate(count * channels * 4).order(ByteOrder.nativeOrder());
        for (; position <= end; position += inRate) {
            int frame = (int) Math.floorDiv(position, (long) outRate);
            float weight = (float) (position - (long) frame * outRate) / outRate;
            for (int c = 0; c < channels; c++) {
                float a = frame < 0 ? last[c] : in.get(frame * channels + c);
                float b = weight == 0 ? a : in.get((frame + 1) * channels + c);
                out.putFloat(a + (b - a) * weight);
            }
        }
        if (frames > 0) {
            in.position((frames - 1) * channels);
            in.get(last);
        }
        position -= (long) frames * outRate;
        return out.array();
    }
}
