/*
 * Reacts to a view's layout changes in one of two ways, chosen by the kind given at construction,
 * and the target object's type must match that kind. Kind 0 expects a CarouselLayoutManager; it
 * acts only when the view's bounds really changed, and then posts a LayoutStep built from the manager
 * to run later through the view's message queue. Any other kind expects a BossAppMainActivity and
 * reapplies its computed zoom to its web view.
 */
package app.layout;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import quattro.app.BossAppMainActivity;

import webview.ScalableWebView;

public final class LayoutChangeListener
        implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(
            View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // kind 0 watches a carousel, any other kind the main activity
        switch (kind) {
            default: {
                BossAppMainActivity bossAppMainActivity = (BossAppMainActivity) target;
                ScalableWebView webView = bossAppMainActivity.webView;
                // With no web view there is nothing to scale, so the change is ignored.
                if (webView == null) return;
                {
                    webView.setScale(bossAppMainActivity.computeZoom());
                    return;
                }
            }
            case 0: {
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) target;
                // A pass that leaves all four edges where they were posts nothing.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
                {
                    view.post(new LayoutStep(6, carouselLayoutManager));
                    return;
                }
            }
        }
    }
}
