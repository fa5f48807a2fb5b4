/*
 * Runnable for a later layout step, by kind: 8 re-applies the main activity's zoom to its
 * secondary web view; 6 has the carousel's RecyclerView laid out again.
 */
package app.layout;

import com.google.android.material.carousel.CarouselLayoutManager;

import quattro.app.BossAppMainActivity;

public final class LayoutStep implements Runnable {
    public final int kind;
    public final Object target;

    public LayoutStep(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 8) {
            BossAppMainActivity activity = (BossAppMainActivity) target;
            activity.webView.setScale(activity.computeZoom());
        } else if (kind == 6) {
            ((CarouselLayoutManager) target).recyclerView.requestLayout();
        }
    }
}
