/*
 * The transport's object graph: runtimeProvider gives the one TransportRuntime.
 */
package transport;

import java.util.function.Supplier;

public final class TransportComponent {
    public final Supplier<Object> runtimeProvider;

    public TransportComponent(Supplier<Object> runtimeProvider) {
        this.runtimeProvider = runtimeProvider;
    }
}
