/*
 * An unmodifiable list of the first size elements of an array.
 */
package app.support;

import java.util.AbstractList;

/**
 * Holds the array itself, so later writes to it show through. AbstractList makes add, set and
 * remove throw UnsupportedOperationException.
 */
public final class FixedList extends AbstractList<Object> {
    /**
     * Shared zero-size instance; any get on it throws.
     */
    public static final FixedList EMPTY = new FixedList(new Object[0], 0);
    private final Object[] elements;
    private final int size;

    public FixedList(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        // Checks against size, not the array length. With an array of length 8 and size 3, get(5)
        // throws even though slot 5 exists.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return elements[index];
    }

    @Override
    public int size() {
        return size;
    }
}
