/*
 * Takes messages for the page.
 */
package h5;

public interface MessageSink {
    void send(String message);
}
