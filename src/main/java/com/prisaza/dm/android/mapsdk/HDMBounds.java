/*
 * Tests whether a 2D point lies in a box given by its centre and full size, edges included.
 */
package com.prisaza.dm.android.mapsdk;

/**
 * An axis-aligned box given by its centre and size.
 */
public class HDMBounds {
    private final HDMVec2 center;
    private final HDMVec2 size;

    public HDMBounds(HDMVec2 center, HDMVec2 size) {
        this.center = center;
        this.size = size;
    }

    /**
     * The distance from the centre is compared to half the size: a box with centre (0, 0) and size
     * (4, 2) contains (2, 1) but not (2.1, 0).
     */
    public boolean isInside(HDMVec2 p) {
        return Math.abs(p.getX() - center.getX()) <= size.getX() / 2
                && Math.abs(p.getY() - center.getY()) <= size.getY() / 2;
    }
}
