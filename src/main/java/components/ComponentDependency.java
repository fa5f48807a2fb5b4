/*
 * A component's dependency on a type.
 */
package components;

public final class ComponentDependency {
    public final Class type;

    public ComponentDependency(Class type) {
        this.type = type;
    }
}
