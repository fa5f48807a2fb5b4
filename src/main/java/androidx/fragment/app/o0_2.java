/*
 * String helper: appends an int to a prefix.
 */
package androidx.fragment.app;

public abstract class o0_2 {
    public static String e(int i, String s) {
        return s + i;
    }
}
