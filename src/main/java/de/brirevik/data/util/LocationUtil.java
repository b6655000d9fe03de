package de.brirevik.data.util;

import android.location.Location;

/** Distances between locations. */
public class LocationUtil {
    /** The distance between the two locations in metres. */
    public static float getDistance(Location venue, Location current) {
        return venue.distanceTo(current);
    }
}
