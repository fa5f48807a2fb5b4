/*
 * The sequencer's tempo as the song gives it (rawTempo, microseconds per beat) and the speed it is
 * played at (speedFactor, 1 for as written).
 */
package midi;

public final class TimingInfo {
    public int rawTempo;
    public double speedFactor = 1;
    private final MidiSequencer sequencer;

    public TimingInfo(MidiSequencer sequencer) {
        this.sequencer = sequencer;
    }

    /** Applies microSecs, or the raw tempo again when it is 0, to the sequencer at the speed factor. */
    public void update(int microSecs) {
        MidiSequencer.setTempo(sequencer, microSecs != 0 ? microSecs : rawTempo);
    }
}
