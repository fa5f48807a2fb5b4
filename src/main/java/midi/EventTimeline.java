/*
 * Chunks imported to play before the song goes on; what they hold is rhythm data. Once all are
 * handled they are dropped and the ticks past the last one go to the sequencer's sequenceTick.
 * tempoMap holds the song's tempo changes (microseconds per beat) by tick.
 */
package midi;

import java.util.TreeMap;

public final class EventTimeline extends ChunkQueue {
    public final TreeMap<Integer, Integer> tempoMap = new TreeMap<>();
    private final MidiSequencer sequencer;

    public EventTimeline(MidiSequencer sequencer) {
        this.sequencer = sequencer;
    }

    @Override
    public void handleEvent(MidiChunk chunk) {
        if (chunk.data != null) {
            output.write(chunk.data, 0, chunk.data.length);
        }
    }

    @Override
    public synchronized byte[] advance(int ticks) {
        byte[] data = super.advance(ticks);
        if (position >= chunks.size()) {
            sequencer.sequenceTick = elapsedTicks + 1;
            flush();
        }
        return data;
    }

    /** Plays the chunks again from their start. */
    public void restart() {
        reset();
    }

    /** Drops the imported chunks. */
    public void flush() {
        chunks.clear();
        reset();
    }
}
