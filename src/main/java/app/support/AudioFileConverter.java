/*
 * Transforms audio files through AudioDecoder and AudioWriter, treating decoded data as
 * interleaved native-order 32-bit floats, 4 bytes per sample. resampleAudioFile changes rate and
 * channel count, making an extra normalization pass when it must mix channels down; convertToWav
 * decodes to a temp file and rewrites the frames back to front as WAV; splitChannelsToFiles
 * spreads groups of channels over several WAV files. Each method opens the decoder first and then
 * its writers, releases them before returning, and reports failure as false.
 */
package app.support;

import android.media.MediaFormat;

import app.audio.AudioDecoder;
import app.audio.AudioResampler;
import app.audio.AudioWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public abstract class AudioFileConverter {
    
    /**
     * Returns false if either file fails to open, releasing the decoder when only the writer
     * fails. Channel changes go through mono: several input channels are summed into one sample,
     * which is then copied to each output channel.
     */
    public static boolean resampleAudioFile(String inName, String outName, MediaFormat outFormat) {
        AudioDecoder decoder = new AudioDecoder();
        if (!decoder.open(inName)) {
            return false;
        }
        AudioWriter writer = new AudioWriter();
        if (!writer.open(outName, outFormat)) {
            decoder.release();
            return false;
        }
        MediaFormat inFormat = decoder.getFormat();
        int inputSampleRate = inFormat.getInteger("sample-rate");
        int inputChannels = inFormat.getInteger("channel-count");
        int outputSampleRate = outFormat.getInteger("sample-rate");
        int outputChannels = outFormat.getInteger("channel-count");
        boolean ok = true;
        float normalizationFactor = 1.0f;
        if (inputChannels > 1 && inputChannels != outputChannels) {
            // First pass: find the peaks of single samples and of the channel sums.
            AudioResampler resampler = new AudioResampler(inputSampleRate, outputSampleRate);
            float max = 0.0f;
            float maxMono = 0.0f;
            while (true) {
                byte[] samples = resampler.resample(inputChannels, decoder.readFloatSamples());
                if (samples == null) {
                    break;
                }
                // Only whole frames are counted: 4096 bytes of stereo floats give 4096 / (2 * 4) =
                // 512, and the countdown loop below reads exactly that many frames.
                int inputFrameCount = samples.length / (inputChannels * 4);
                ByteBuffer samplesBuf = ByteBuffer.wrap(samples).order(ByteOrder.nativeOrder());
                int inputFrameIndex = inputFrameCount;
                while (true) {
                    if (inputFrameIndex <= 0) {
                        break;
                    }
                    float monoSample = 0.0f;
                    for (int i = inputChannels; i > 0; i--) {
                        float sample = samplesBuf.getFloat();
                        if (max < Math.abs(sample)) {
                            max = Math.abs(sample);
                        }
                        monoSample += sample;
                    }
                    if (maxMono < Math.abs(monoSample)) {
                        maxMono = Math.abs(monoSample);
                    }
                    inputFrameIndex--;
                }
            }
            // Scale the mixed-down signal so it peaks no higher than the loudest input sample.
            if (maxMono > max) {
                // Example: stereo with a loudest sample of 0.8 and a loudest channel sum of 1.6
                // gives 0.5, so the mix peaks at 0.8; when no sum exceeds the loudest sample the
                // factor stays 1.
                normalizationFactor = max / maxMono;
            }
            // If rewinding fails, ok is false and the second loop exits at once, so the method
            // returns false with nothing written.
            ok = decoder.seekTo(0.0f);
        }
        // Second pass with a fresh resampler, so no state carries over from the first pass;
        // matching channel counts pass through after resampling only.
        AudioResampler resampler = new AudioResampler(inputSampleRate, outputSampleRate);
        while (true) {
            if (!ok) {
                break;
            }
            byte[] samples = resampler.resample(inputChannels, decoder.readFloatSamples());
            if (samples == null) {
                break;
            }
            if (inputChannels != outputChannels) {
                if (inputChannels > 1) {
                    int inputFrameCount = samples.length / (inputChannels * 4);
                    ByteBuffer samplesBuf = ByteBuffer.wrap(samples).order(ByteOrder.nativeOrder());
                    // Holds one float per frame, each the channel sum scaled by
                    // normalizationFactor.
                    ByteBuffer monoSamplesBuf = ByteBuffer.allocate(inputFrameCount * 4).order(ByteOrder.nativeOrder());
                    int inputFrameIndex = inputFrameCount;
                    while (true) {
                        if (inputFrameIndex <= 0) {
                            break;
                        }
                        float sample = 0.0f;
                        for (int i = inputChannels; i > 0; i--) {
                            sample += samplesBuf.getFloat();
                        }
                        monoSamplesBuf.putFloat(sample * normalizationFactor);
                        inputFrameIndex--;
                    }
                    samples = monoSamplesBuf.array();
                }
                // Runs both for a mono input and after a downmix, so 6 channels going to 2 become
                // one mono sample copied twice; a mono output skips this.
                if (outputChannels > 1) {
                    int inputFrameCount = samples.length / 4;
                    ByteBuffer samplesBuf = ByteBuffer.wrap(samples).order(ByteOrder.nativeOrder());
                    // Example: 512 mono samples going to stereo allocate 2 * 4 * 512 = 4096 bytes.
                    ByteBuffer stereoSamplesBuf = ByteBuffer.allocate(outputChannels * 4 * inputFrameCount).order(ByteOrder.nativeOrder());
                    int inputFrameIndex = inputFrameCount;
                    while (true) {
                        if (inputFrameIndex <= 0) {
                            break;
                        }
                        float sample = samplesBuf.getFloat();
                        for (int i = outputChannels; i > 0; i--) {
                            stereoSamplesBuf.putFloat(sample);
                        }
                        inputFrameIndex--;
                    }
                    samples = stereoSamplesBuf.array();
                }
            }
            // A failed write ends the loop and becomes the return value; at the end of input ok
            // holds the last write's result.
            ok = writer.writePcm(samples);
        }
        decoder.release();
        writer.release();
        return ok;
    }

    
    /**
     * The output keeps the input sample rate and channel count, and pcm-encoding is copied from a
     * WAV input and set to 2 otherwise. Returns false, releasing the decoder, if the writer cannot
     * open.
     */
    public static boolean convertToWav(String inName, String outName) {
        AudioDecoder decoder = new AudioDecoder();
        if (!decoder.open(inName)) {
            return false;
        }
        MediaFormat inFormat = decoder.getFormat();
        String mimeType = inFormat.getString("mime");
        int sampleRate = inFormat.getInteger("sample-rate");
        int channelCount = inFormat.getInteger("channel-count");
        MediaFormat outFormat = MediaFormat.createAudioFormat("audio/wav", sampleRate, channelCount);
        if (mimeType.equals("audio/wav")) {
            outFormat.setInteger("pcm-encoding", inFormat.getInteger("pcm-encoding"));
        } else {
            outFormat.setInteger("pcm-encoding", 2);
        }
        AudioWriter writer = new AudioWriter();
        if (!writer.open(outName, outFormat)) {
            decoder.release();
            return false;
        }
        boolean success = false;
        File tmpFile = null;
        FileOutputStream tmpFos = null;
        RandomAccessFile tmpFis = null;
        try {
            // The whole decoded stream goes to a temp file first, because reversing needs to read
            // it from the end.
            tmpFile = File.createTempFile("___", null);
            tmpFos = new FileOutputStream(tmpFile);
            while (true) {
                byte[] samples = decoder.readFloatSamples();
                if (samples == null) {
                    break;
                }
                tmpFos.write(samples);
            }
            tmpFos.close();
            // Read the decoded data back from the end, writing the frames in reverse order.
            tmpFis = new RandomAccessFile(tmpFile, "r");
            long position = tmpFis.length();
            int frameSize = channelCount * 4;
            // Each block is 16384 frames: for stereo, bufsize is 2 * 65536 = 131072 bytes and a
            // frame is 8 bytes.
            int bufsize = channelCount * 65536;
            byte[] buf = new byte[bufsize];
            while (true) {
                if (position > 0) {
                    // The last block, at the start of the file, shrinks to the bytes left;
                    // position is below bufsize here, so the int cast cannot overflow.
                    if (position < bufsize) {
                        bufsize = (int) position;
                        position = 0;
                    } else {
                        position -= bufsize;
                    }
                    tmpFis.seek(position);
                    int nread = tmpFis.read(buf, 0, bufsize);
                    // A short read is treated as failure and leaves success false.
                    if (nread == bufsize) {
                        byte[] bufRev = new byte[nread];
                        int j = 0;
                        // Copies frames last to first: with 8-byte frames and 24 bytes read,
                        // source offsets 16, 8 and 0 fill destination offsets 0, 8 and 16.
                        int i = nread - frameSize;
                        while (i >= 0) {
                            System.arraycopy(buf, i, bufRev, j, frameSize);
                            i -= frameSize;
                            j += frameSize;
                        }
                        boolean result = writer.writePcm(bufRev);
                        if (!result) {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    // Only reaching the start of the file counts as success.
                    success = true;
                    break;
                }
            }
            tmpFis.close();
        } catch (IOException e) {
            success = false;
        } catch (Throwable failArg) {
            decoder.release();
            writer.release();
            if (tmpFile != null) {
                tmpFile.delete();
            }
            throw failArg;
        } finally {
            // Closing again after the closes above does nothing.
            FontFileUtils.closeQuietly(tmpFos);
            FontFileUtils.closeQuietly(tmpFis);
        }
        decoder.release();
        writer.release();
        if (tmpFile != null) {
            tmpFile.delete();
        }
        // On failure the partly written output file is deleted, so the caller never sees it.
        if (!success) {
            new File(outName).delete();
        }
        return success;
    }

    
    /**
     * Each output file gets min(inputChannels / outNames.length, 2) channels: 6 channels over 3
     * files give 2 each, 4 over 4 give 1 each, and 1 over 2 gives 0, which returns false. Channels
     * past the last group are dropped, such as channel index 4 when 5 channels are split over 2
     * files.
     */
    public static boolean splitChannelsToFiles(String inName, String[] outNames) {
        AudioDecoder decoder = new AudioDecoder();
        if (!decoder.open(inName)) {
            return false;
        }
        MediaFormat inFormat = decoder.getFormat();
        String mimeType = inFormat.getString("mime");
        int sampleRate = inFormat.getInteger("sample-rate");
        int inputChannels = inFormat.getInteger("channel-count");
        int outputChannels = 0;
        if (outNames.length > 0) {
            outputChannels = Math.min(inputChannels / outNames.length, 2);
        }
        if (outputChannels == 0) {
            decoder.release();
            return false;
        }
        MediaFormat outFormat = MediaFormat.createAudioFormat("audio/wav", sampleRate, outputChannels);
        if (mimeType.equals("audio/wav")) {
            outFormat.setInteger("pcm-encoding", inFormat.getInteger("pcm-encoding"));
        } else {
            outFormat.setInteger("pcm-encoding", 2);
        }
        // Writers open in order and opening stops at the first failure; slots never reached stay
        // null, which the release loop skips.
        AudioWriter[] writer = new AudioWriter[outNames.length];
        Arrays.fill(writer, null);
        boolean success = true;
        int wi = 0;
        while (wi < outNames.length && success) {
            writer[wi] = new AudioWriter();
            success = writer[wi].open(outNames[wi], outFormat);
            wi++;
        }
        while (true) {
            if (!success) {
                break;
            }
            byte[] samplesIn = decoder.readFloatSamples();
            if (samplesIn == null) {
                break;
            }
            int frameSize = inputChannels * 4;
            int frameCount = samplesIn.length / frameSize;
            ByteBuffer samplesBufIn = ByteBuffer.wrap(samplesIn).order(ByteOrder.nativeOrder());
            int inOffset = 0;
            int fileIndex = 0;
            // Each output file receives its own group of consecutive input channels.
            while (true) {
                if (fileIndex < outNames.length) {
                    int frameSizeOut = outputChannels * 4;
                    ByteBuffer samplesBufOut = ByteBuffer.allocate(frameCount * 4 * outputChannels).order(ByteOrder.nativeOrder());
                    // Starts at the group's first channel inside frame 0 and advances one input
                    // frame per step; for 6 channels and file 1, bytes 8 to 15 of each 24-byte
                    // frame are copied.
                    int j = inOffset * 4;
                    int i = frameCount;
                    while (true) {
                        if (i <= 0) {
                            break;
                        }
                        samplesBufOut.put(samplesBufIn.array(), j, frameSizeOut);
                        i--;
                        j += frameSize;
                    }
                    // One failed write stops all writing; earlier files may already hold this
                    // block.
                    success = writer[fileIndex].writePcm(samplesBufOut.array());
                    if (!success) {
                        break;
                    }
                    fileIndex++;
                    inOffset += outputChannels;
                } else {
                    break;
                }
            }
        }
        decoder.release();
        for (int fileIndex = 0; fileIndex < outNames.length; fileIndex++) {
            if (writer[fileIndex] != null) {
                writer[fileIndex].release();
            }
        }
        // Any failure deletes every named output path, including files that never opened.
        if (!success) {
            for (int fileIndex = 0; fileIndex < outNames.length; fileIndex++) {
                new File(outNames[fileIndex]).delete();
            }
        }
        return success;
    }
}
