/*
 * Back dispatcher: a back press runs the fallback.
 */
package androidx.activity;

public final class k0_2 {
    public final Runnable fallback;

    public k0_2(Runnable fallback) {
        this.fallback = fallback;
    }

    public void onBackPressed() {
        fallback.run();
    }
}
