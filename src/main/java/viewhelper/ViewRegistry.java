/*
 * Per-view data kept without holding the views alive.
 */
package viewhelper;

import java.util.WeakHashMap;

public abstract class ViewRegistry {
    public static final WeakHashMap viewMap = new WeakHashMap();
}
