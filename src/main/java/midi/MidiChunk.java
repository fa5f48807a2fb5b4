/*
 * One chunk of a track or of the rhythm bar: its data (or null), the ticks since the chunk before,
 * and its type (the meta event type, -1 for MIDI and system exclusive data).
 */
package midi;

public final class MidiChunk {
    public final byte[] data;
    public final int delta;
    public final int type;

    public MidiChunk(byte[] data, int delta, int type) {
        this.data = data;
        this.delta = delta;
        this.type = type;
    }
}
