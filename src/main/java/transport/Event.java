/*
 * What is sent: a payload and a metadata map.
 */
package transport;

import java.util.Map;

public class Event {
    public final String payload;
    public final Map<String, String> metadata;

    public Event(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }
}
