/*
 * Pairs a center Location with a coordinate span as a public, mutable map region with no
 * validation.
 */
package com.prisaza.dm.android.mapsdk;

import android.location.Location;

public class HDMMapRegion {
    public HDMVec2 coordinateSpan;
    public Location center;

    public HDMMapRegion(Location center, HDMVec2 span) {
        this.center = center;
        this.coordinateSpan = span;
    }
}
