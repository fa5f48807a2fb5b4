/*
 * Where events go: a backend name, its extras (the endpoint and key) and a priority.
 */
package transport;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final model.Priority priority;

    public TransportContext(String backendName, byte[] extras, model.Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}
