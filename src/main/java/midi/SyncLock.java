/*
 * The sequencer's track writers, and its lock while playing. advance moves them all and joins their
 * output; before, it sets the sequencer's sequenceTick so the rhythm moves as many ticks (a time
 * signature on the way sets it again).
 */
package midi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class SyncLock extends ArrayList<MidiTrackWriter> {
    private final MidiSequencer sequencer;

    public SyncLock(MidiSequencer sequencer) {
        this.sequencer = sequencer;
    }

    public byte[] advance(int ticks) {
        sequencer.sequenceTick = ticks;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (MidiTrackWriter writer : this) {
            byte[] data = writer.advance(ticks);
            if (data != null) {
                out.write(data, 0, data.length);
            }
        }
        return out.size() > 0 ? out.toByteArray() : null;
    }
}
