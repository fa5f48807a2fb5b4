/*
 * A place in the song: its tick and the time signature in force (numerator, denominator as a power
 * of 2, metronome clocks), with the ticks per beat, the beat and bar counted from the song's start
 * (both from 0), the beat within the bar and the tick within the beat.
 */
package midi;

public final class BeatPosition {
    public int tick;
    public int numerator;
    public int denominator;
    public int clocks;
    public int ticksPerBeat;
    public int beat;
    public int bar;
    public int beatInBar;
    public int tickInBeat;

    public BeatPosition(int tick, int numerator, int denominator, int clocks) {
        this.tick = tick;
        this.numerator = numerator;
        this.denominator = denominator;
        this.clocks = clocks;
    }
}
