/*
 * Lays out a RecyclerView: keeps the view's size and reads its padding.
 */
package common;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseLayoutManager {
    public RecyclerView recyclerView;
    public int width;
    public int height;

    public int getPaddingTop() {
        return recyclerView.getPaddingTop();
    }

    public int getPaddingBottom() {
        return recyclerView.getPaddingBottom();
    }

    public int getPaddingLeft() {
        return recyclerView.getPaddingLeft();
    }

    public int getPaddingRight() {
        return recyclerView.getPaddingRight();
    }
}
