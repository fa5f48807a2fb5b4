/*
 * Reports events of the app: its name and version, the install's id (cached or fetched), extras
 * and the sink that sends them. languages is the system's language tags, built once.
 */
package app.support;

import java.util.Optional;

public final class EventReporter {
    public static FixedList languages;
    public final String appName;
    public final String appVersion;
    public final Optional<String> cachedId;
    public final InstallIdSource idSource;
    public final String extras;
    public final EventSink sink;

    public EventReporter(String appName, String appVersion, Optional<String> cachedId, InstallIdSource idSource,
            String extras, EventSink sink) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.cachedId = cachedId;
        this.idSource = idSource;
        this.extras = extras;
        this.sink = sink;
    }
}
