/*
 * Drains an AudioWriter's encoder into its muxer on a thread of its own: the track is added and
 * the muxer started when the encoder reports its output format, each encoded buffer is written
 * with its timestamp, and at the end of the stream the muxer is stopped and released.
 */
package app.audio;

import android.media.MediaCodec;

public final class EncoderThread extends Thread {
    private final AudioWriter writer;

    public EncoderThread(AudioWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        while (true) {
            // AudioWriter.release interrupts this thread once the end of the stream is queued; the
            // flag is cleared so that the waits go on until that last buffer comes out.
            Thread.interrupted();
            int index = writer.codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = writer.muxer.addTrack(writer.codec.getOutputFormat());
                writer.muxer.start();
            } else if (index >= 0) {
                if (info.size > 0) {
                    writer.muxer.writeSampleData(track, writer.codec.getOutputBuffer(index), info);
                }
                writer.codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        writer.muxer.stop();
        writer.muxer.release();
    }
}
