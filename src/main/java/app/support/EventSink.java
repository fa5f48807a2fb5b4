/*
 * Sends a filled event request as a JSON payload to the destination through the transport
 * runtime's scheduler.
 */
package app.support;

import androidx.emoji2.text.r_2;
import androidx.emoji2.text.v_2;

import backend.EventData;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transport.Event;
import transport.TransportContext;
import transport.TransportRuntime;

public final class EventSink {
    /**
     * Destination handed to the transport runtime's createFactory on every send; set once in the
     * constructor.
     */
    public final EventData destination;

    public EventSink(EventData destination) {
        this.destination = destination;
    }

    /**
     * Builds one JSON object from the request, serializes it to a string and schedules it as a
     * single event for the destination.
     */
    public void send(r_2 request) {
        EventDetails details = (EventDetails) request.h;
        String payload;
        try {
            // The event name is the EventType constant's name, e.g. CODE_SCANNER_SCAN_API. Under
            // org.json, putting a null value removes the key, so null details fields are left out
            // of the payload.
            payload = new JSONObject()
                    .put("event", ((EventType) ((v_2) request.g).h).name())
                    .put("app_name", details.appName)
                    .put("app_version", details.appVersion)
                    .put("languages", new JSONArray(details.languages))
                    .put("enabled", details.enabled)
                    .put("id", details.identifier)
                    .put("option", details.optionLabel)
                    .put("source", details.source)
                    .put("category", details.category)
                    .put("extras", details.extras)
                    .toString();
        } catch (JSONException e) {
            // Wraps the checked JSONException as an unchecked one, so send declares no checked
            // exception and callers get the original as the cause.
            throw new IllegalArgumentException(e);
        }
        TransportRuntime runtime = TransportRuntime.getInstance();
        TransportContext context = (TransportContext) runtime.createFactory(destination).h;
        // The empty map means the event carries only the payload string and no extra metadata.
        runtime.scheduler.schedule(context, new Event(payload, Collections.emptyMap()));
    }
}
