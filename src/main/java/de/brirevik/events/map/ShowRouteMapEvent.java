package de.brirevik.events.map;

import com.prisaza.dm.android.mapsdk.HDMVec3;

/** Draw a route: start and end each given as a point or, when the point is null, as a feature id. */
public class ShowRouteMapEvent {
    public HDMVec3 startVec3;
    public HDMVec3 endVec3;
    public long startFeatureId = -1;
    public long endFeatureId = -1;

    public ShowRouteMapEvent(long startFeatureId, long endFeatureId) {
        this.startFeatureId = startFeatureId;
        this.endFeatureId = endFeatureId;
    }

    public ShowRouteMapEvent(HDMVec3 startVec3, long endFeatureId) {
        this.startVec3 = startVec3;
        this.endFeatureId = endFeatureId;
    }

    public ShowRouteMapEvent(HDMVec3 startVec3, HDMVec3 endVec3) {
        this.startVec3 = startVec3;
        this.endVec3 = endVec3;
    }
}
