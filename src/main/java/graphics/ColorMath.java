/*
 * Colour arithmetic scratch space, one buffer per thread.
 */
package graphics;

public abstract class ColorMath {
    public static final ThreadLocal buffer = new ThreadLocal();
}
