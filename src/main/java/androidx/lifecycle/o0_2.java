/*
 * Owner of a view model store.
 */
package androidx.lifecycle;

public interface o0_2 {
    n0_2 d();
}
