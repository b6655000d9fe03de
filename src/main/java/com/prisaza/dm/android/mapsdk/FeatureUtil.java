/*
 * Connects the native engine for map features with the router for paths. Feature lookups and
 * custom geometry go straight to the engine, with coordinates flattened into double arrays. Route
 * requests convert API coordinates to router points with toRouter. Route results come back through
 * toDisplay as engine points, which createLine draws. Tours use the same conversion and map the
 * router's stop indexes back to the caller's list.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;

import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Features and own geometry on the engine, and routes over its routing graph. Own geometry and
 * routes live in the engine's display coordinates; route points carry their floor, and their
 * height is floor times the map's floor height.
 */
public class FeatureUtil {
    private final NativeAPI api = NativeAPIProvider.getInstance();
    private final ProjectDisplayUtil projectDisplayUtil = new ProjectDisplayUtil();

    /**
     * Ids the engine has no feature for are skipped, so the list can be shorter than the array.
     */
    public List<HDMFeature> getFeaturesFromIds(long[] ids) {
        List<HDMFeature> features = new ArrayList<>();
        for (long id : ids) {
            HDMFeature feature = api.getFeatureWithId(id);
            if (feature != null) {
                features.add(feature);
            }
        }
        return features;
    }

    public long createPolygonFeature(HDMPolygonFeature feature) {
        // Rings are flattened into one x,y array with a point count per ring: rings of 4 and 5
        // points give counts [4, 5] and 18 doubles.
        int[] pointsPerRing = new int[feature.linearRings.size()];
        List<Double> coordinates = new ArrayList<>();
        for (int i = 0; i < pointsPerRing.length; i++) {
            for (HDMVec2 p : feature.linearRings.get(i)) {
                coordinates.add(p.getX());
                coordinates.add(p.getY());
            }
            pointsPerRing[i] = feature.linearRings.get(i).size();
        }
        double[] points = new double[coordinates.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = coordinates.get(i);
        }
        return api.createPolygonFeature(pointsPerRing.length, pointsPerRing, points, feature.getFeatureType(),
                feature.zmin, feature.zmax);
    }

    public long createLine(HDMVec3[] points, String featureType) {
        // Packed as x,y,z triples, so two points give six doubles.
        double[] buf = new double[points.length * 3];
        for (int i = 0; i < points.length; i++) {
            buf[i * 3] = points[i].getX();
            buf[i * 3 + 1] = points[i].getY();
            buf[i * 3 + 2] = points[i].getZ();
        }
        return api.addCustomLine(buf, points.length, featureType);
    }

    public long createLocationPoint(HDMVec3 coordinate, String featureType) {
        return api.createLocationPoint(coordinate.getX(), coordinate.getY(), coordinate.getZ(), featureType);
    }

    public void removeFeature(Long featureId) {
        // A null id is ignored, so a caller can pass an id it never received.
        if (featureId != null) {
            api.removeCustomObject(featureId);
        }
    }

    public long[] addFeaturesFrom(String pathToGeoJSON, Context context) {
        return api.addFeaturesFrom(pathToGeoJSON);
    }

    /** The route as one line. */
    public long createRoutingLineFeature(MapRouteInfo mapRouteInfo, String featureType) {
        return createLine(toDisplay(mapRouteInfo.getPathPoints()), featureType);
    }

    public long createRoutingLineFeature(HDMVec3 fromPoint, HDMVec3 toPoint, String featureType) {
        return createRoutingLineFeature(calculateRouteBetweenPoints(fromPoint, toPoint).mapRouteInfo, featureType);
    }

    /** The route as one line for each of its parts. */
    public List<Long> drawRoute(MapRouteInfo mapRouteInfo, String featureType) {
        List<Long> ids = new ArrayList<>();
        for (Route.RoutePart part : mapRouteInfo.getRoute().getParts()) {
            ids.add(createLine(toDisplay(part.getRoutePoints()), featureType));
        }
        return ids;
    }

    /** The route between two API coordinates; its length is in metres. */
    public HDMRoutingPathFeature calculateRouteBetweenPoints(HDMVec3 fromPoint, HDMVec3 toPoint) {
        return new HDMRoutingPathFeature(Router.CalculateRouteBetweenPoints(toRouter(fromPoint), toRouter(toPoint)));
    }

    /**
     * The shortest visiting order of the points (API coordinates) from the first one, as indexes
     * into the list, the first point first.
     */
    public List<Integer> calculateTourBetweenPoints(List<HDMVec3> points) {
        List<Integer> order = new ArrayList<>();
        if (points.isEmpty()) {
            return order;
        }
        List<Router.Point> stops = new ArrayList<>();
        // The first point is the start; only the remaining points are stops for the router.
        for (HDMVec3 point : points.subList(1, points.size())) {
            stops.add(toRouter(point));
        }
        List<Integer> visits = new ArrayList<>();
        // The router fills the last two lists, but they are not used here.
        Router.FindGreedyTSPPath(toRouter(points.get(0)), stops, visits, new ArrayList<Router.Point>(),
                new ArrayList<Router.Edge>());
        order.add(0);
        for (Integer visit : visits) {
            // The router's indexes count from the first stop, which is the second point, so visits
            // [1, 0] become order [0, 2, 1].
            order.add(visit + 1);
        }
        return order;
    }

    public void drawWholeGraph() {
        for (Route.RoutePart part : getWholeGraph().getParts()) {
            createLine(toDisplay(part.getRoutePoints()), "routing.graph");
        }
    }

    public Route getWholeGraph() {
        return Router.GetWholeGraph();
    }

    private Router.Point toRouter(HDMVec3 apiCoordinate) {
        HDMVec3 p = projectDisplayUtil.projectApiToDisplayCoordinate(apiCoordinate);
        // The floor is the display height divided by the floor height, rounded: with floors 4
        // high, z 7.9 gives 1.975 and therefore floor 2.
        return new Router.Point(p.getX(), p.getY(), Math.round((float) (p.getZ() / api.mapFloorHeight())));
    }

    private HDMVec3[] toDisplay(List<Router.Point> points) {
        float floorHeight = api.mapFloorHeight();
        HDMVec3[] result = new HDMVec3[points.size()];
        for (int i = 0; i < result.length; i++) {
            Router.Point p = points.get(i);
            // Reverses toRouter: floor 2 with floors 4 high becomes z 8, so heights are snapped to
            // whole floors.
            result[i] = new HDMVec3(p.getX(), p.getY(), p.getFloor() * floorHeight);
        }
        return result;
    }
}
