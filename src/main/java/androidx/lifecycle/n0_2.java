/*
 * A store of view models by key.
 */
package androidx.lifecycle;

import java.util.HashMap;

public final class n0_2 {
    public final HashMap<String, Object> map = new HashMap<>();
}
