/*
 * Takes an event for a transport context.
 */
package scheduling;

import transport.Event;
import transport.TransportContext;

public interface Scheduler {
    void schedule(TransportContext context, Event event);
}
