/*
 * Empty creation extras; b is the shared instance.
 */
package b1;

public final class a_2 extends b_2 {
    public static final a_2 b = new a_2();
}
