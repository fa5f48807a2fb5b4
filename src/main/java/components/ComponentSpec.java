/*
 * A built component: the types it provides, its dependencies, its kind, its factory and the
 * types it publishes.
 */
package components;

import java.util.Set;

public final class ComponentSpec {
    public final Set provided;
    public final Set dependencies;
    public final int kind;
    public final InstanceFactory factory;
    public final Set published;

    public ComponentSpec(Set provided, Set dependencies, int kind, InstanceFactory factory, Set published) {
        this.provided = provided;
        this.dependencies = dependencies;
        this.kind = kind;
        this.factory = factory;
        this.published = published;
    }
}
