/*
 * The layout manager of a carousel; q describes its orientation.
 */
package com.google.android.material.carousel;

import app.layout.CarouselOrientation;

import common.BaseLayoutManager;

public class CarouselLayoutManager extends BaseLayoutManager {
    public final CarouselOrientation q;

    public CarouselLayoutManager(int orientation) {
        this.q = new CarouselOrientation(orientation, this);
    }

    /** True for orientation 0. */
    public boolean A0() {
        return q.orientation == 0;
    }
}
