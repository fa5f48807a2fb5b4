/*
 * Sends a batch of stored event payloads for a transport context.
 */
package backend;

import transport.TransportContext;

public interface Backend {
    SendResult send(TransportContext context, Iterable<String> payloads);
}
