/*
 * Abstract base implementing AudioSink without adding members; subclasses supply every method.
 */
package app.support;

import app.sink.AudioSink;

public abstract class AudioCallback implements AudioSink {
}
