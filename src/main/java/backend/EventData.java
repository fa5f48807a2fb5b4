/*
 * A destination given as an event: code is the endpoint and extras its key; encodings are the
 * encodings a remote backend accepts.
 */
package backend;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import model.Encoding;

public final class EventData extends transport.Event {
    public static final Set<Encoding> encodings =
            new HashSet<>(Arrays.asList(new Encoding("proto"), new Encoding("json")));
    public final String code;
    public final String extras;

    public EventData(String code, String extras) {
        super("", Collections.emptyMap());
        this.code = code;
        this.extras = extras;
    }
}
