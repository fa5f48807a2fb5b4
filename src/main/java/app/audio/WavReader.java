/*
 * Parses a RIFF/WAVE header through a RandomAccessFile, records the fmt and data chunk fields in a
 * WavInfo, and returns the sample data as doubles scaled to about [-1, 1). openFile must succeed
 * before readChunk yields anything; it leaves the file at the first sample byte and allocates the
 * shared read buffer, whose size depends on variant: 4096 frames for variant 0, the whole data
 * chunk otherwise. getMediaFormat describes the parsed file with the "audio/wav" MIME type that
 * AudioWriter.open accepts. Each readChunk call continues where the last one stopped.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

public final class WavReader {
    // selects the size of the read buffer
    public final int variant;
    /**
     * Open between a successful openFile and the next one; null when opening ended in an
     * IOException.
     */
    public RandomAccessFile file;
    /**
     * Reused by every readChunk call; only the bytes returned by the latest read are decoded.
     */
    public byte[] buffer;
    /**
     * Replaced by a fresh instance on every openFile call, even when parsing then fails.
     */
    public WavInfo format;

    public WavReader(int variant) {
        this.variant = variant;
    }

    /**
     * Reads the first four bytes as a little-endian int, the order of every RIFF size and integer
     * field; readLeIntAlt below does the same and serves the non-zero variants.
     */
    public static int readLeInt(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static int readLeIntAlt(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Rejects headers that would make the later divisions by channels, sampleRate or blockAlign
     * fail, or give samples zero bytes wide. It also checks that each sample slot holds the bit
     * depth: 24-bit PCM needs blockAlign / channels of at least 3, and float needs at least 4.
     */
    private static boolean hasValidLayout(WavInfo info) {
        if (info.channels <= 0 || info.sampleRate <= 0 || info.blockAlign < info.channels) {
            return false;
        }
        int bytesPerSample = info.blockAlign / info.channels;
        if (info.audioFormat == 3) {
            return bytesPerSample >= 4;
        }
        return bytesPerSample * 8 >= info.bitsPerSample;
    }

    /**
     * Returns null before any file has been opened. Any PCM bit depth not listed falls back to the
     * 16-bit encoding.
     */
    public MediaFormat getMediaFormat() {
        if (format == null) {
            return null;
        }
        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/wav", format.sampleRate, format.channels);
        if (format.audioFormat == 3) {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_FLOAT);
        } else if (format.bitsPerSample == 8) {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_8BIT);
        } else if (format.bitsPerSample == 16) {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        } else if (format.bitsPerSample == 24) {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_24BIT_PACKED);
        } else if (format.bitsPerSample == 32) {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_32BIT);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
        // byteRate counts bytes per second, so the bit rate is eight times that.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, format.byteRate * 8);
        // Whole frames times one million over the rate: dataSize 176400 with blockAlign 4 at 44100
        // Hz is 44100 frames, or 1,000,000 µs. Integer division drops a partial last frame.
        mediaFormat.setLong("durationUs", ((format.dataSize / format.blockAlign) * 1000000L) / format.sampleRate);
        return mediaFormat;
    }

    /**
     * Both branches parse the same way and differ only in the size of the read buffer. A missing
     * file makes the RandomAccessFile constructor throw FileNotFoundException out of this method,
     * after any earlier file has already been closed.
     */
    public final boolean openFile(String path) throws FileNotFoundException {
        switch (variant) {
        case 0:
            RandomAccessFile previous = file;
            if (previous != null) {
                try {
                    previous.close();
                } catch (IOException ignored) { }
                file = null;
            }
            // getSchemeSpecificPart drops a leading scheme such as file: and decodes the rest; a
            // plain path without a scheme passes through.
            file = new RandomAccessFile(Uri.parse(path).getSchemeSpecificPart(), "r");
            format = new WavInfo();
            try {
                byte[] buff = new byte[4];
                byte[] buff2 = new byte[2];
                String riff = "";
                riff = riff + ((char) file.readByte());
                riff = riff + ((char) file.readByte());
                riff = riff + ((char) file.readByte());
                riff = riff + ((char) file.readByte());
                String wave = "";
                file.read(buff);
                format.riffSize = WavReader.readLeInt(buff);
                wave = wave + ((char) file.readByte());
                wave = wave + ((char) file.readByte());
                wave = wave + ((char) file.readByte());
                wave = wave + ((char) file.readByte());
                String header = riff + wave;
                // Only the two four-character tags are checked; anything other than a RIFF file of
                // type WAVE returns false.
                if (header.equals("RIFF" + "WAVE")) {
                    String chunkId = "";
                    // Walks the chunks in file order until both fmt and data are known or the file
                    // ends; each chunk starts with a four-character id and a little-endian size.
                    while (file.getFilePointer() < file.length()) {
                        chunkId = ""
                                + ((char) file.readByte())
                                + ((char) file.readByte())
                                + ((char) file.readByte())
                                + ((char) file.readByte());
                        if (chunkId.equals("fmt ")) {
                            // Reads the 16 fixed bytes of the fmt body in order: format code,
                            // channels, sample rate, byte rate, block align and bits per sample.
                            file.read(buff);
                            format.fmtSize = WavReader.readLeInt(buff);
                            file.read(buff2);
                            format.audioFormat = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            file.read(buff2);
                            format.channels = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            file.read(buff);
                            format.sampleRate = WavReader.readLeInt(buff);
                            file.read(buff);
                            format.byteRate = WavReader.readLeInt(buff);
                            file.read(buff2);
                            format.blockAlign = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            file.read(buff2);
                            format.bitsPerSample = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            // extensible format: the real format code follows in the extension
                            if (format.audioFormat == -2) {
                                // Skips 8 bytes, reads 4 and keeps their low 16 bits as the format
                                // code, having consumed 16 + 8 + 4 = 28 body bytes; skipping
                                // fmtSize - 28 lands on the chunk's end, e.g. 12 bytes when
                                // fmtSize is 40.
                                file.skipBytes(8);
                                file.read(buff);
                                format.audioFormat = (short) WavReader.readLeInt(buff);
                                file.skipBytes(format.fmtSize - 28);
                            } else {
                                // A 16-byte fmt body skips nothing, and an 18-byte one skips its 2
                                // extra bytes.
                                file.skipBytes(format.fmtSize - 16);
                            }
                            // only PCM and IEEE float are supported
                            if (format.audioFormat != 1 && format.audioFormat != 3) {
                                throw new IOException("Unsupported WAV format");
                            }
                            // A data chunk seen before fmt has already set dataOffset, so both
                            // chunks are known and the walk stops.
                            if (format.dataOffset > 0) {
                                break;
                            }
                        } else if (chunkId.equals("data")) {
                            file.read(buff);
                            format.dataSize = WavReader.readLeInt(buff);
                            // The position right after the size field is the first sample byte.
                            format.dataOffset = (int) file.getFilePointer();
                            // audioFormat is non-zero only once a fmt chunk has been parsed, so
                            // both chunks are then known.
                            if (format.audioFormat != 0) {
                                break;
                            }
                            file.skipBytes(format.dataSize + (format.dataSize & 1));
                        } else {
                            // Any other chunk is skipped using its size field, and the pad byte
                            // that follows a chunk of odd size.
                            file.read(buff);
                            int size = WavReader.readLeInt(buff);
                            file.skipBytes(size + (size & 1));
                        }
                    }
                    if (!hasValidLayout(format)) {
                        // Caught below, which closes the file and returns false.
                        throw new IOException("Invalid WAV format");
                    }
                    file.seek((long) format.dataOffset);
                    // 4096 frames per read: with blockAlign 4 the buffer is 16384 bytes.
                    buffer = new byte[format.blockAlign * 4096];
                    return true;
                }
                throw new IOException("Not a RIFF WAVE file");
            } catch (IOException e) {
                // Reads past the end land here too, since readByte throws EOFException, an
                // IOException; the file is closed and set to null.
                RandomAccessFile opened = file;
                if (opened != null) {
                    try {
                        opened.close();
                    } catch (IOException ignored) { }
                    file = null;
                }
            }
            return false;
        // Same parse as variant 0, then a buffer sized to hold the whole data chunk, so the first
        // readChunk call returns every sample.
        default:
            RandomAccessFile previousFile = file;
            if (previousFile != null) {
                try {
                    previousFile.close();
                } catch (IOException ignored) {
                }
                file = null;
            }
            file = new RandomAccessFile(Uri.parse(path).getSchemeSpecificPart(), "r");
            format = new WavInfo();
            try {
                byte[] buff = new byte[4];
                byte[] buff2 = new byte[2];
                String riff = "";
                riff = riff + ((char) file.readByte());
                riff = riff + ((char) file.readByte());
                riff = riff + ((char) file.readByte());
                riff = riff + ((char) file.readByte());
                String wave = "";
                file.read(buff);
                format.riffSize = WavReader.readLeIntAlt(buff);
                wave = wave + ((char) file.readByte());
                wave = wave + ((char) file.readByte());
                wave = wave + ((char) file.readByte());
                wave = wave + ((char) file.readByte());
                String header = riff + wave;
                if (header.equals("RIFF" + "WAVE")) {
                    String chunkId = "";
                    while (file.getFilePointer() < file.length()) {
                        chunkId = ""
                                + ((char) file.readByte())
                                + ((char) file.readByte())
                                + ((char) file.readByte())
                                + ((char) file.readByte());
                        if (chunkId.equals("fmt ")) {
                            file.read(buff);
                            format.fmtSize = WavReader.readLeIntAlt(buff);
                            file.read(buff2);
                            format.audioFormat = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            file.read(buff2);
                            format.channels = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            file.read(buff);
                            format.sampleRate = WavReader.readLeIntAlt(buff);
                            file.read(buff);
                            format.byteRate = WavReader.readLeIntAlt(buff);
                            file.read(buff2);
                            format.blockAlign = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            file.read(buff2);
                            format.bitsPerSample = (ByteBuffer.wrap(buff2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            // extensible format: the real format code follows in the extension
                            if (format.audioFormat == -2) {
                                file.skipBytes(8);
                                file.read(buff);
                                format.audioFormat = (short) WavReader.readLeIntAlt(buff);
                                file.skipBytes(format.fmtSize - 28);
                            } else {
                                file.skipBytes(format.fmtSize - 16);
                            }
                            // only PCM and IEEE float are supported
                            if (format.audioFormat != 1 && format.audioFormat != 3) {
                                throw new IOException("Unsupported WAV format");
                            }
                            if (format.dataOffset > 0) {
                                break;
                            }
                        } else if (chunkId.equals("data")) {
                            file.read(buff);
                            format.dataSize = WavReader.readLeIntAlt(buff);
                            format.dataOffset = (int) file.getFilePointer();
                            if (format.audioFormat != 0) {
                                break;
                            }
                            file.skipBytes(format.dataSize + (format.dataSize & 1));
                        } else {
                            file.read(buff);
                            int size = WavReader.readLeIntAlt(buff);
                            file.skipBytes(size + (size & 1));
                        }
                    }
                    if (!hasValidLayout(format)) {
                        throw new IOException("Invalid WAV format");
                    }
                    file.seek((long) format.dataOffset);
                    // Bytes actually present in the file from the data start onward.
                    long available = file.length() - format.dataOffset;
                    // Uses dataSize unless it is negative or larger than what the file holds; then
                    // the remaining length is used, capped at Integer.MAX_VALUE. A header claiming
                    // 1,000,000 bytes with 600,000 present gives 600,000. A dataSize of 0 gives an
                    // empty buffer, so readChunk returns null at once.
                    int size = format.dataSize < 0 || format.dataSize > available
                            ? (int) Math.max(0L, Math.min(available, Integer.MAX_VALUE))
                            : format.dataSize;
                    buffer = new byte[size];
                    return true;
                }
                throw new IOException("Not a RIFF WAVE file");
            } catch (IOException e) {
                RandomAccessFile opened = file;
                if (opened != null) {
                    try {
                        opened.close();
                    } catch (IOException ignored) { }
                    file = null;
                }
            }
            return false;
        }
    }

    /**
     * Bytes of the data chunk not yet read, at most one buffer; a negative dataSize reads on to the
     * end of the file.
     */
    int dataRemaining() throws IOException {
        long end = format.dataSize < 0 ? file.length() : (long) format.dataOffset + format.dataSize;
        return (int) Math.max(0L, Math.min(buffer.length, end - file.getFilePointer()));
    }

    /**
     * Reads the next block of interleaved samples into buffer and decodes it to doubles, one per
     * sample per channel. Returns null when no file is open, the read throws, or the data chunk has
     * run out; a short final read yields a shorter array.
     */
    public double[] readChunk() {
        int read;
        RandomAccessFile randomAccessFile = file;
        if (randomAccessFile == null) {
            return null;
        }
        try {
            read = randomAccessFile.read(buffer, 0, dataRemaining());
        } catch (IOException e) {
            // A failed read is treated as the end of the data.
            read = 0;
        }
        if (read <= 0) {
            return null;
        }
        // Byte width of one sample slot, used as the stride; hasValidLayout ensured it is at least
        // 1.
        int bytesPerSample = format.blockAlign / format.channels;
        // Counts samples, not frames: 16384 bytes of 16-bit stereo give 8192 values.
        int sampleCount = read / bytesPerSample;
        ByteBuffer bytes = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        DoubleBuffer samples = DoubleBuffer.allocate(sampleCount);
        int position = 0;
        if (format.audioFormat == 3) {
            // Counts down to zero, reading each sample at an absolute position so the buffer's own
            // position never moves.
            int remaining = sampleCount;
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                samples.put(bytes.getFloat(position));
                position += bytesPerSample;
                remaining--;
            }
        } else if (format.bitsPerSample == 8) {
            int remaining = sampleCount;
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                // Unsigned 8-bit centred on 128: byte 0 gives -1.0, 128 gives 0.0 and 255 about
                // 0.992. Position moves one byte per sample.
                samples.put(((double) ((bytes.get(position) & 255) - 128)) / 128.0d);
                position++;
                remaining--;
            }
        } else if (format.bitsPerSample == 16) {
            int remaining = sampleCount;
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                // A signed little-endian short over 32768: 0x8000 gives -1.0.
                samples.put(((double) bytes.getShort(position)) / 32768.0d);
                position += bytesPerSample;
                remaining--;
            }
        } else if (format.bitsPerSample == 24) {
            int remaining = sampleCount;
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                // The top byte is signed, so shifting it by 16 carries the sign, while the lower
                // two are masked to unsigned: bytes 00 00 80 give -8388608, which is -1.0.
                samples.put(((double) ((bytes.get(position + 2) << 16) | ((bytes.get(position + 1) << 8) & 65280) | (bytes.get(position) & 255))) / 8388608.0d);
                position += bytesPerSample;
                remaining--;
            }
        } else if (format.bitsPerSample == 32) {
            int remaining = sampleCount;
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                // A signed int over 2^31, so the minimum value gives -1.0.
                samples.put(((double) bytes.getInt(position)) / 2.147483648E9d);
                position += bytesPerSample;
                remaining--;
            }
        }
        return samples.array();
    }
}
