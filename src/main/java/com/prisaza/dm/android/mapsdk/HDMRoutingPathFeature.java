/*
 * A routing path feature that wraps a MapRouteInfo and records start and destination point ids.
 * The package-private constructors build it from route info with a style type that defaults to
 * routing.line.
 */
package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.routing.MapRouteInfo;

import java.util.HashMap;

public class HDMRoutingPathFeature extends HDMFeature {

    public static final String DEFAULT_ROUTELINE_STYLE = "routing.line";
    public MapRouteInfo mapRouteInfo;

    public HDMRoutingPathFeature(HDMVec3 center, long featureId, String featureType, HashMap<String, String> attributes) {
        super(center, featureId, featureType, attributes);
    }

    HDMRoutingPathFeature(MapRouteInfo routeInfo, String featureType) {
        super(null, -1, featureType, new HashMap<String, String>());
        mapRouteInfo = routeInfo;
    }

    HDMRoutingPathFeature(MapRouteInfo routeInfo) {
        this(routeInfo, DEFAULT_ROUTELINE_STYLE);
    }

    /**
     * Returns 0 whenever no route info is set, as after the public constructor, unless
     * mapRouteInfo is assigned later.
     */
    public double getLength() {
        if (mapRouteInfo != null) {
            return mapRouteInfo.getLength();
        }
        return 0;
    }

    protected long getStartPointId() {
        return _startPointId;
    }

    protected void setStartPointId(long startPointId) {
        _startPointId = startPointId;
    }

    protected long getDestPointId() {
        return _destPointId;
    }

    protected void setDestPointId(long destPointId) {
        _destPointId = destPointId;
    }

    /**
     * Both ids stay 0 until set, and they are reachable only through the protected accessors.
     */
    private long _startPointId;
    private long _destPointId;
}
