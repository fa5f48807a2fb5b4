/*
 * The fields of a WAV file's RIFF, fmt and data chunks.
 */
package app.audio;

public final class WavInfo {
    public int riffSize;
    public int fmtSize;
    public short audioFormat;
    public short channels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public int dataSize;
    public int dataOffset;
}
