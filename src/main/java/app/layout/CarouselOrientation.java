/*
 * A carousel's orientation and the layout manager it measures.
 */
package app.layout;

import common.BaseLayoutManager;

public final class CarouselOrientation {
    public final int orientation;
    public final BaseLayoutManager layoutManager;

    public CarouselOrientation(int orientation, BaseLayoutManager layoutManager) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }
}
