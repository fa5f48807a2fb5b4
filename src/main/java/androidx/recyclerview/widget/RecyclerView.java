/*
 * A view group with a layout manager that keeps its size, drawing its item decorations over itself.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import common.BaseItemDecoration;
import common.BaseLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one layout manager and a list of item decorations. Setting a manager points its
 * recyclerView back at this view, copies the current width and height, and requests a layout; each
 * onLayout then refreshes those sizes from the bounds, so left 10 and right 310 give a width of
 * 300. The constructor keeps drawing enabled so that onDraw runs; it paints the decorations after
 * the view itself, in the order they were added, and adding one invalidates the view.
 */
public class RecyclerView extends ViewGroup {
    private BaseLayoutManager layoutManager;
    private final List<BaseItemDecoration> itemDecorations = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BaseLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(BaseLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        layoutManager.width = getWidth();
        layoutManager.height = getHeight();
        requestLayout();
    }

    public void addItemDecoration(BaseItemDecoration decoration) {
        itemDecorations.add(decoration);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.width = r - l;
            layoutManager.height = b - t;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseItemDecoration decoration : itemDecorations) {
            decoration.draw(canvas, this);
        }
    }
}
