/*
 * Throws NullPointerException at the first null among the first i elements; an i past the array
 * length throws ArrayIndexOutOfBoundsException.
 */
package app.support;

public abstract class ArrayUtils {
    public static void checkNotNullElements(Object[] objArr, int i) {
        for (int index = 0; index < i; index++) {
            if (objArr[index] == null) {
                throw new NullPointerException(androidx.fragment.app.o0_2.e(index, "at index "));
            }
        }
    }
}
