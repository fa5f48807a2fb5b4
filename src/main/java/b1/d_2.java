/*
 * An initializer of a view model: the class to instantiate.
 */
package b1;

public final class d_2 {
    public final Class<?> c;

    public d_2(Class<?> c) {
        this.c = c;
    }
}
