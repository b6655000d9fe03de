package com.prisaza.dm.android.mapsdk;

/**
 * A circle on the map at an API coordinate; the engine's id is set once it is added.
 */
public class Spotlight {
    public HDMVec3 coordinate;
    long engineSpotlightID;

    public Spotlight(HDMVec3 coordinate) {
        this.coordinate = coordinate;
    }
}
