/*
 * The shared list factory.
 */
package app.support;

public abstract class ListDefaults {
    public static final ListFactory FACTORY = new ListFactory();
}
