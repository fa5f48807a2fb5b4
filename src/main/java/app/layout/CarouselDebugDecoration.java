/*
 * An item decoration that draws one debug line per keyline entry over a RecyclerView whose layout
 * manager must be a CarouselLayoutManager. Each line spans that manager's extent, measured through
 * the CarouselOrientation held in its orientationHelper field. When isHorizontal returns true the
 * line is vertical at x = 0; otherwise it is horizontal at y = 0. One Paint is shared by all
 * entries, and draw resets its width from a dimension resource on every call.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import common.BaseItemDecoration;
import common.BaseLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.roland.BossKatana3Editor.R;

public final class CarouselDebugDecoration extends BaseItemDecoration {
    public final Paint debugPaint;
    /**
     * Wrapped as unmodifiable, so entries cannot be added through this reference.
     */
    public final List items;

    public CarouselDebugDecoration() {
        Paint paint = new Paint();
        this.debugPaint = paint;
        this.items = Collections.unmodifiableList(new ArrayList<>());
        // Initial stroke width and colour; draw overrides both before any line is drawn.
        paint.setStrokeWidth(5.0F);
        paint.setColor(Color.MAGENTA);
    }

    @Override
    public final void draw(Canvas canvas, RecyclerView recyclerView) {
        // getDimension returns pixels, so the line width follows screen density.
        float lineWidth = recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        Paint paint = this.debugPaint;
        paint.setStrokeWidth(lineWidth);
        for (KeylineEntry entry : (List<KeylineEntry>) items) {
            // blend of magenta and blue with a ratio of 0
            float inverseRatio = 1.0F - 0.0F;
            // Each channel is BLUE times 0 plus MAGENTA times 1, giving alpha 255, red 255, green
            // 0 and blue 255, which is magenta itself.
            float alpha = Color.alpha(Color.BLUE) * 0.0F + Color.alpha(Color.MAGENTA) * inverseRatio;
            float red = Color.red(Color.BLUE) * 0.0F + Color.red(Color.MAGENTA) * inverseRatio;
            float green = Color.green(Color.BLUE) * 0.0F + Color.green(Color.MAGENTA) * inverseRatio;
            float blue = Color.blue(Color.BLUE) * 0.0F + Color.blue(Color.MAGENTA) * inverseRatio;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
            // The layout manager is cast on every access, so any other manager type throws
            // ClassCastException here.
            boolean horizontal =
                    ((CarouselLayoutManager) recyclerView.getLayoutManager()).isHorizontal();
            int start = 0;
            if (horizontal) {
                CarouselOrientation helper =
                        ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper;
                // Orientation 0 keeps the start at 0; other orientations start below the top
                // padding.
                switch (helper.orientation) {
                    case 0:
                        break;
                    default:
                        start = helper.layoutManager.getPaddingTop();
                        break;
                }
                CarouselOrientation endHelper =
                        ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper;
                int end;
                // With orientation 0 the line reaches the full height; otherwise it stops above
                // the bottom padding, e.g. height 800 with padding 24 ends at 776.
                switch (endHelper.orientation) {
                    case 0:
                        end = endHelper.layoutManager.height;
                        break;
                    default: {
                        BaseLayoutManager manager = endHelper.layoutManager;
                        end = manager.height - manager.getPaddingBottom();
                        break;
                    }
                }
                canvas.drawLine(0.0F, start, 0.0F, end, paint);
                continue;
            }
            CarouselOrientation helper =
                    ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper;
            // Mirrors the vertical case along x: orientation 0 runs from the left padding to width
            // minus the right padding, e.g. width 1080 with paddings 16 and 16 gives 16 to 1064,
            // while other orientations span 0 to the full width.
            switch (helper.orientation) {
                case 0:
                    start = helper.layoutManager.getPaddingLeft();
                    break;
                default:
                    break;
            }
            CarouselOrientation endHelper =
                    ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper;
            int end;
            switch (endHelper.orientation) {
                case 0: {
                    BaseLayoutManager manager = endHelper.layoutManager;
                    end = manager.width - manager.getPaddingRight();
                    break;
                }
                default:
                    end = endHelper.layoutManager.width;
                    break;
            }
            canvas.drawLine(start, 0.0F, end, 0.0F, paint);
        }
    }
}
