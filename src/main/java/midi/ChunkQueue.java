/*
 * Chunks played against ticks: chunks[position] is the next one to handle. A queue that is reset
 * stands one tick before its start, so advancing it by n ticks handles the chunks within its first n
 * ticks; elapsedTicks counts the ticks it stands past the last chunk handled. advance answers what
 * handleEvent wrote to output, or null.
 */
package midi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public abstract class ChunkQueue {
    public ArrayList chunks = new ArrayList();
    public int position;
    public int elapsedTicks = -1;
    public final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public abstract void handleEvent(MidiChunk chunk);

    public void reset() {
        position = 0;
        elapsedTicks = -1;
        output.reset();
    }

    public synchronized byte[] advance(int ticks) {
        elapsedTicks += ticks;
        while (position < chunks.size() && ((MidiChunk) chunks.get(position)).delta <= elapsedTicks) {
            MidiChunk chunk = (MidiChunk) chunks.get(position++);
            elapsedTicks -= chunk.delta;
            handleEvent(chunk);
        }
        if (output.size() == 0) {
            return null;
        }
        byte[] data = output.toByteArray();
        output.reset();
        return data;
    }
}
