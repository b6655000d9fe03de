/*
 * Java front end for the native router. Init must run first, with the map data and cache paths and
 * the floor height; after that FindPath and the greedy tour search fill point and edge lists that
 * the caller supplies. The CalculateRoute methods join those results into a MapRouteInfo holding
 * points, edges, total length and a Route. GetWholeGraph turns the whole graph into route parts.
 */
package com.prisaza.dm.android.routing;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Router {

    private static final String TAG = "sdk::Router";

    static {
        // Loading Build first runs its version check before this class's own native methods can be
        // called.
        Build.load();
        System.loadLibrary("c++_shared");
        System.loadLibrary("hdmmapcore");
    }

    /**
     * A planar position plus an integer floor; equality compares all three values exactly, with no
     * tolerance for the doubles.
     */
    public static class Point {

        double _x, _y;
        int _floor;

        protected Point() {
            this(0.0, 0.0, 0);
        }

        public Point(double x, double y) {
            this(x, y, 0);
        }

        public Point(double x, double y, int floor) {
            _x = x;
            _y = y;
            _floor = floor;
        }

        public double getX() {
            return _x;
        }

        public double getY() {
            return _y;
        }

        public int getFloor() {
            return _floor;
        }

        @NonNull
        @Override
        public String toString() {
            return "{ " + _x + ", " + _y + ", " + _floor + " }";
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other != null) {
                if (other == this) {
                    result = true;
                } else if (other instanceof Point) {
                    Point o = (Point) other;
                    result = (_x == o._x && _y == o._y && _floor == o._floor);
                }
            }
            return result;
        }
    }

    /**
     * Weight and type of one path segment as filled in by the native search; equality needs both
     * to match exactly.
     */
    public static class Edge {

        public static int EDGE_PEDESTRIAN = 0;
        public static int EDGE_STAIR = 1;
        public static int EDGE_LIFT = 2;
        public static int EDGE_UNKNOWN = 3;

        double _weight = 0;
        int _type = EDGE_UNKNOWN;

        public Edge(double weight, int type) {

            _weight = weight;
            _type = type;

        }

        public double getWeight() {
            return _weight;
        }

        public int getType() {
            return _type;
        }

        @NonNull
        @Override
        public String toString() {
            return "{ w:" + _weight + ", t:" + _type + " }";
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other != null) {
                if (other == this) {
                    result = true;
                } else if (other instanceof Edge) {
                    Edge o = (Edge) other;
                    result = (_weight == o._weight && _type == o._type);
                }
            }
            return result;
        }
    }

    private static native int Init_Native(String mapdataPath, String cachePath);

    private static native int FindPath_Native1(Point start, Point end, List<Point> path);

    private static native int FindPath_Native2(Point start, Point end, List<Point> path, List<Edge> edges);

    private static native int GetAllEdges_Native(List<Point> path);

    private static native int FindGreedyTSPPath_Native(Point start, List<Point> inpath, List<Integer> order, List<Point> path);

    private static native int FindGreedyTSPPath_Native2(Point start, List<Point> inpath, List<Integer> order, List<Point> path, List<Edge> edges);

    /**
     * Vertical spacing between floors used by DistanceBetween; it starts at 10 and is replaced by
     * the value passed to Init.
     */
    public static float FLOOR_HEIGHT = 10.0F;

    public static int Init(String mapDataPath, String cachePath, float floorHeight) {
        Log.d(TAG, "Init");
        Log.d(TAG, "Mapdata: " + mapDataPath);
        Log.d(TAG, "Caches: " + cachePath);
        FLOOR_HEIGHT = floorHeight;
        return Router.Init_Native(mapDataPath, cachePath);
    }

    /**
     * Euclidean distance with floors scaled by FLOOR_HEIGHT: with FLOOR_HEIGHT 4, the distance
     * from (0,0, floor 0) to (3,0, floor 1) is sqrt(9 + 0 + 16) = 5.
     */
    public static double DistanceBetween(Point a, Point b) {
        return Math.sqrt(Math.pow(a.getX() - b.getX(), 2) + Math.pow(a.getY() - b.getY(), 2) + Math.pow((a.getFloor()*FLOOR_HEIGHT) - (b.getFloor()*FLOOR_HEIGHT), 2));
    }

    /**
     * Sums the distances between consecutive points; an empty or one-point list gives 0.
     */
    public static double CalculateLength(List<Point> points) {
        double len = 0;

        Point prev = null;
        for (Point _pt : points) {
            if (prev != null) {
                len += DistanceBetween(prev, _pt);
            }
            prev = _pt;
        }

        return len;
    }

    /**
     * Routes leg by leg through the points in the order given; fewer than two points gives null.
     */
    public static MapRouteInfo CalculateRouteBetweenPoints(List<Point> points) {

        MapRouteInfo mapRouteInfo = null;

        if (points == null || points.size() < 2) {
            return null;
        }


        mapRouteInfo = new MapRouteInfo();
        mapRouteInfo.startPoint = points.get(0);
        mapRouteInfo.endPoint = points.get(points.size() - 1);
        mapRouteInfo.points.add(mapRouteInfo.startPoint);

        Point start = points.get(0);

        for (Point _pt : points) {

            // This tests identity, not equals: the first element is skipped, and so is any element
            // that is the same object as the one before it, while equal but distinct points still
            // get a leg.
            if (start == _pt) {
                continue;
            }

            List<Point> path = new ArrayList<Point>();
            List<Edge> edges = new ArrayList<Edge>();
            Router.FindPath(start, _pt, path, edges);

            // Each leg's path begins at the previous leg's end, which is already in the list, so
            // its first point is dropped to avoid a duplicate.
            if (path.size() > 0) {
                path.remove(path.get(0));
            }
            mapRouteInfo.points.addAll(path);
            mapRouteInfo.edges.addAll(edges);
            start = _pt;
        }

        // The length comes from the joined points, so both the legs and the floor changes count
        // through DistanceBetween.
        mapRouteInfo.length = CalculateLength(mapRouteInfo.points);

        // No binder is supplied, so the builder receives null.
        Binder binder = null;
        RouteBuilder builder = new DefaultRouteBuilder();
        Route route = builder.buildRoute(binder, mapRouteInfo.getPathPoints(), mapRouteInfo.getEdges());
        mapRouteInfo.setRoute(route);
        return mapRouteInfo;
    }

    /**
     * Single-leg version in which the native search writes straight into the result's point and
     * edge lists, so the start point is not added on its own.
     */
    public static MapRouteInfo CalculateRouteBetweenPoints(Point start, Point end) {

        MapRouteInfo mapRouteInfo = new MapRouteInfo();
        mapRouteInfo.startPoint = start;
        mapRouteInfo.endPoint = end;
        Router.FindPath(start, end, mapRouteInfo.points, mapRouteInfo.edges);
        mapRouteInfo.length = CalculateLength(mapRouteInfo.points);

        Binder binder = null;
        RouteBuilder builder = new DefaultRouteBuilder();
        Route route = builder.buildRoute(binder, mapRouteInfo.getPathPoints(), mapRouteInfo.getEdges());
        mapRouteInfo.setRoute(route);
        return mapRouteInfo;
    }

    /**
     * Lets the native greedy search choose the visiting order: the first point is the fixed start,
     * the rest are destinations, and the end point becomes the last point of the returned path.
     */
    public static MapRouteInfo CalculateShortestRouteBetweenPoints(List<Point> points) {

        if (points == null || points.size() < 2) {
            return null;
        }

        MapRouteInfo mapRouteInfo = new MapRouteInfo();

        // Works on a copy, so removing the start leaves the caller's list unchanged.
        List<Point> pointsSrc = new ArrayList<>(points.size());
        pointsSrc.addAll(points);
        Point start = pointsSrc.remove(0);
        mapRouteInfo.startPoint = start;

        List<Integer> pointsIndex = new ArrayList<Integer>();
        int status = Router.FindGreedyTSPPath(start, pointsSrc, pointsIndex, mapRouteInfo.points, mapRouteInfo.edges);
        // A failed or empty native path gives null, as for too few points.
        if (status != 0 || mapRouteInfo.points.isEmpty()) {
            return null;
        }
        mapRouteInfo.length = CalculateLength(mapRouteInfo.points);
        mapRouteInfo.endPoint = mapRouteInfo.points.get(mapRouteInfo.points.size() - 1);

        RouteBuilder builder = new DefaultRouteBuilder();
        Route route = builder.buildRoute(null, mapRouteInfo.getPathPoints(), mapRouteInfo.getEdges());
        mapRouteInfo.setRoute(route);
        return mapRouteInfo;
    }

    /**
     * Both FindPath forms return the native status code and pass the caller's path list to be
     * filled; the second form also passes the edge list.
     */
    public static int FindPath(Point start, Point end, List<Point> path) {
        return Router.FindPath_Native1(start, end, path);
    }

    public static int FindPath(Point start, Point end, List<Point> path, List<Edge> edges) {
        return Router.FindPath_Native2(start, end, path, edges);
    }

    public static int GetAllEdges(List<Point> path) {
        return Router.GetAllEdges_Native(path);
    }

    /**
     * Native greedy tour from start through the points in inpath. The caller's order, path and
     * optional edge lists are handed to native code to fill, and the status code is returned.
     */
    public static int FindGreedyTSPPath(Point start, List<Point> inpath, List<Integer> order, List<Point> path) {
        return Router.FindGreedyTSPPath_Native(start, inpath, order, path);
    }

    public static int FindGreedyTSPPath(Point start, List<Point> inpath, List<Integer> order, List<Point> path, List<Edge> edges) {
        return Router.FindGreedyTSPPath_Native2(start, inpath, order, path, edges);
    }

    public interface Binder {
        Long BindToStand(Point point, Set<Long> exclude_floor, Route.RoutePart aisle);

        Long BindToHall(Point point);
    }

    /**
     * Every Router method here that builds a Route uses DefaultRouteBuilder with a null Binder.
     */
    public interface RouteBuilder {
        Route buildRoute(Binder binder, List<Point> path, List<Edge> edges);
    }

    /**
     * Builds a Route from the whole routing graph: the native call fills a flat list of point
     * pairs, one pair per edge, and chained pairs become one part. For pairs (A,B),(B,C),(D,E) the
     * result is two parts, A-B-C and D-E.
     */
    public static Route GetWholeGraph() {
        List<Point> path = new ArrayList<Point>();
        GetAllEdges_Native(path);
        Route route = new Route();
        int cnt = path.size();
        // Edges come as point pairs; consecutive pairs sharing an end point are merged into one part.
        for (int i = 0; i < cnt; ) {
            Route.RoutePart edge = new Route.RoutePart();
            Point start, end;
            // Two points are read on each step, so the list is expected to hold whole pairs.
            start = path.get(i++);
            end = path.get(i++);
            edge.addPoint(start);
            edge.addPoint(end);
            if (i < cnt) {
                // Merging continues only while the next pair starts where the current part ends.
                for (; i <= (cnt - 2) && end.equals(path.get(i)); i += 2) {
                    // Only the far end of the pair is added, since its start equals the current
                    // end, which is already in the part.
                    end = path.get(i + 1);
                    edge.addPoint(end);
                }
            }

            route.addPart(edge);
        }
        return route;
    }

}
