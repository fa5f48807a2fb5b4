/*
 * Serves several callers; each constructor sets a role, and g and h hold that role's objects:
 * a plain callback or shared component (no objects), or an event request (g the v_2 event holder,
 * h the EventDetails that TaskRunner fills).
 */
package androidx.emoji2.text;

public final class r_2 {
    public Object g;
    public Object h;

    public r_2() {
    }

    public r_2(v_2 eventHolder) {
        this.g = eventHolder;
    }
}
