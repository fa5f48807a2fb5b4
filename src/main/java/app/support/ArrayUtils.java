/*
 * Throws NullPointerException at the first null among the first count elements; a count past the
 * array length throws ArrayIndexOutOfBoundsException.
 */
package app.support;

public abstract class ArrayUtils {
    public static void checkNotNullElements(Object[] array, int count) {
        for (int index = 0; index < count; index++) {
            if (array[index] == null) {
                throw new NullPointerException("at index " + index);
            }
        }
    }
}
