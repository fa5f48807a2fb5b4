/*
 * An initializer of a view model: the class to instantiate.
 */
package androidx.lifecycle.viewmodel;

public final class ViewModelInitializer {
    public final Class<?> clazz;

    public ViewModelInitializer(Class<?> clazz) {
        this.clazz = clazz;
    }
}
