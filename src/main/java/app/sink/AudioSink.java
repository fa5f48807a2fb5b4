/*
 * Marker type for audio callbacks; it declares no members.
 */
package app.sink;

public interface AudioSink {
}
