/*
 * One chunk of a track or of the rhythm bar: its data (or null), the ticks since the chunk before,
 * and its type (a track's meta event type or -1 for MIDI and system exclusive data; in the rhythm
 * bar 0x7e for a beat, 0x2f for the bar's end).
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
