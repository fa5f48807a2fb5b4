/*
 * Owner that gives its own creation extras.
 */
package androidx.lifecycle;

public interface h {
    b1.b_2 c();
}
