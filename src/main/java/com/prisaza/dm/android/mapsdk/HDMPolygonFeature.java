/*
 * A polygon feature built from linear rings plus a z range, whose center comes from the bounding
 * box of the first ring.
 */
package com.prisaza.dm.android.mapsdk;

import java.util.ArrayList;
import java.util.HashMap;

public class HDMPolygonFeature extends HDMFeature {

    public HDMPolygonFeature(ArrayList<ArrayList<HDMVec2>> linearRings, String featureType, float zmin, float zmax) {
        super(0.0, 0.0, 0.0, -1, featureType, new HashMap<String, String>());

        // With an empty ring list, _center stays as the superclass set it. Only the first ring is
        // scanned: points (0,0) and (4,2) give a center of (2,1,0).
        if (linearRings.size() > 0) {
            HDMVec2 minp = new HDMVec2(Double.MAX_VALUE, Double.MAX_VALUE);
            HDMVec2 maxp = new HDMVec2(-Double.MAX_VALUE, -Double.MAX_VALUE);

            for (HDMVec2 v : linearRings.get(0)) {
                minp = minp.min(v);
                maxp = maxp.max(v);
            }

            _center = new HDMVec3((maxp.getX() + minp.getX()) * 0.5, (maxp.getY() + minp.getY()) * 0.5, 0.0);
        }

        this.linearRings = linearRings;
        this.zmin = zmin;
        this.zmax = zmax;
    }

    float zmin = 0;
    float zmax = 0;
    ArrayList<ArrayList<HDMVec2>> linearRings;
}
