/*
 * The rhythm bar: each 0x7e chunk writes its beat number, the 0x2f chunk at the bar's end starts the
 * bar again.
 */
package midi;

public final class EventBuffer extends ChunkQueue {
    @Override
    public void handleEvent(MidiChunk chunk) {
        if (chunk.type == 0x7e) {
            output.write(chunk.data, 0, chunk.data.length);
        } else if (chunk.type == 0x2f) {
            position = 0;
        }
    }
}
