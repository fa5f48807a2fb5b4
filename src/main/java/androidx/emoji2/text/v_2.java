/*
 * Serves several callers; each constructor sets a role, and the untyped fields hold that role's
 * objects. View model provider: g the store, h the factory, i the creation extras.
 * MIDI channel state: h controllers, g_2 note aftertouch, i pitch bend, byte[channel][...], -1 unknown.
 */
package androidx.emoji2.text;

import androidx.lifecycle.n0_2;

public final class v_2 {
    public Object g;
    public Object h;
    public Object i;
    public Object g_2;

    public v_2(n0_2 store, t_2 factory, b1.b_2 extras) {
        this.g = store;
        this.h = factory;
        this.i = extras;
    }

    /** MIDI channel state, all unknown. */
    public v_2(byte[][] controllers, byte[][] aftertouch, byte[][] pitchBend) {
        this.h = controllers;
        this.g_2 = aftertouch;
        this.i = pitchBend;
        j();
    }

    /** MIDI channel state: every value unknown (-1). */
    public void j() {
        for (Object state : new Object[] {h, g_2, i}) {
            for (byte[] values : (byte[][]) state) {
                java.util.Arrays.fill(values, (byte) -1);
            }
        }
    }

    /** The store's entry under key if it is a c, else one the factory makes, stored. */
    public Object n(String key, Class c) {
        n0_2 store = (n0_2) g;
        Object viewModel = store.map.get(key);
        if (c.isInstance(viewModel)) {
            return viewModel;
        }
        viewModel = ((t_2) h).create(c);
        store.map.put(key, viewModel);
        return viewModel;
    }
}
