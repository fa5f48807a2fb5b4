/*
 * A store of view models by key.
 */
package androidx.lifecycle;

import java.util.HashMap;

public final class ViewModelStore {
    public final HashMap<String, Object> map = new HashMap<>();
}
