/*
 * What to look up in the tick map: a value, by tick (mode 0) or by beat (mode 1).
 */
package midi;

public final class TickQuery {
    public final int value;
    public final int mode;

    public TickQuery(int value, int mode) {
        this.value = value;
        this.mode = mode;
    }
}
