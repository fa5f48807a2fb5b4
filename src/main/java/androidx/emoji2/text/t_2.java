/*
 * View model factory: makes an instance of the class of the initializer that matches.
 */
package androidx.emoji2.text;

import b1.d_2;

public final class t_2 {
    public final d_2[] initializers;

    public t_2(d_2... initializers) {
        this.initializers = initializers;
    }

    public Object create(Class<?> c) {
        for (d_2 initializer : initializers) {
            if (initializer.c == c) {
                try {
                    return c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create an instance of " + c, e);
                }
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + c.getName());
    }
}
