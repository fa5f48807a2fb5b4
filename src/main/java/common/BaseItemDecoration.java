/*
 * Draws over a RecyclerView each time it is drawn.
 */
package common;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemDecoration {
    public abstract void draw(Canvas canvas, RecyclerView recyclerView);
}
