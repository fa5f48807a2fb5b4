/*
 * Options of a reported event: its label.
 */
package app.support;

public final class EventOptions {
    public final String label;

    public EventOptions(String label) {
        this.label = label;
    }
}
