/*
 * The backend that uploads events over HTTP: the endpoint and its key come from the context's
 * extras ("1$<endpoint>\<key>"), and the batch goes as one JSON POST.
 */
package remote;

import android.os.Build;

import backend.Backend;
import backend.SendResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transport.Event;
import transport.TransportContext;

/**
 * The two methods do not depend on each other: decorate builds a new event, and send turns the
 * whole batch into one request and maps the outcome to a SendResult made of a status number and a
 * wait in milliseconds.
 */
public final class RemoteBackend implements Backend {
    /** The event with the device's metadata added. */
    public Event decorate(Event event) {
        // The map is copied, so the caller's event keeps its own metadata; these four keys replace
        // any entries that have the same name.
        Map<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("locale", Locale.getDefault().toLanguageTag());
        return new Event(event.payload, metadata);
    }

    @Override
    public SendResult send(TransportContext context, Iterable<String> payloads) {
        // With no extras there is no endpoint, so the batch is answered with 3 before any network
        // work starts.
        if (context.extras == null) {
            return new SendResult(3, 0);
        }
        // substring(2) drops the two-character prefix. What remains must hold a backslash: without
        // one, split is -1 and substring throws StringIndexOutOfBoundsException outside the try.
        String destination = new String(context.extras, StandardCharsets.UTF_8).substring(2);
        int split = destination.indexOf('\\');
        String endpoint = destination.substring(0, split);
        String key = destination.substring(split + 1);
        try {
            JSONArray events = new JSONArray();
            for (String payload : payloads) {
                // Each payload must be the text of a JSON object; one that is not throws
                // JSONException, and the whole batch gets 2.
                events.put(new JSONObject(payload));
            }
            byte[] body = new JSONObject().put("events", events).toString().getBytes(StandardCharsets.UTF_8);
            // A malformed endpoint throws MalformedURLException, an IOException, which the catch
            // turns into 2.
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (!key.isEmpty()) {
                connection.setRequestProperty("X-Api-Key", key);
            }
            // The stream is closed before getResponseCode, which then reads the status of the
            // reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success. A 204, a 429 or a 500 falls through and gets 2, while a
            // 404 gets 3.
            if (code == 200) {
                try (InputStream in = connection.getInputStream()) {
                    String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // A reply without nextRequestWaitMillis gives a wait of 0; a reply that is not
                    // a JSON object goes to the catch.
                    return new SendResult(1, new JSONObject(reply).optLong("nextRequestWaitMillis", 0));
                }
            }
            // Client errors other than throttling are final; the rest may pass on a retry.
            return new SendResult(code >= 400 && code < 500 && code != 429 ? 3 : 2, 0);
        } catch (IOException | JSONException e) {
            return new SendResult(2, 0);
        }
    }
}
