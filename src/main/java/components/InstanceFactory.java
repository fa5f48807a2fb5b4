/*
 * Makes a component's instance; the caller hands it in.
 */
package components;

public interface InstanceFactory {
}
