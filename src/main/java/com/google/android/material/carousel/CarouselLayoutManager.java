/*
 * The layout manager of a carousel; orientationHelper describes its orientation.
 */
package com.google.android.material.carousel;

import app.layout.CarouselOrientation;

import common.BaseLayoutManager;

public class CarouselLayoutManager extends BaseLayoutManager {
    public final CarouselOrientation orientationHelper;

    public CarouselLayoutManager(int orientation) {
        this.orientationHelper = new CarouselOrientation(orientation, this);
    }

    /** True for orientation 0. */
    public boolean isHorizontal() {
        return orientationHelper.orientation == 0;
    }
}
