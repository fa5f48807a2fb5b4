/*
 * The song's time signatures in tick order, each a BeatPosition with its beat and bar, and an entry
 * at the song's end; index is the entry in force at the sequencer's tick.
 */
package midi;

import java.util.ArrayList;

public final class TickMap {
    public final Object positions = new ArrayList<BeatPosition>();
    public int index;

    public void setTick(int tick) {
        index = ((ArrayList<?>) positions).indexOf(find(new TickQuery(tick, 0)));
    }

    /** The last entry at or before the query's tick or beat (the first entry if none). */
    public BeatPosition find(TickQuery query) {
        @SuppressWarnings("unchecked")
        ArrayList<BeatPosition> list = (ArrayList<BeatPosition>) positions;
        BeatPosition found = list.get(0);
        for (BeatPosition position : list) {
            if ((query.mode == 0 ? position.tick : position.beat) > query.value) {
                break;
            }
            found = position;
        }
        return found;
    }
}
