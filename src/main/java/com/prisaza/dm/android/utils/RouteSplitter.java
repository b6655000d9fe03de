/*
 * Cuts a path of points, joined in order by edges, into a list of RoutePart segments, each holding
 * its points, summed edge weight and, where set, edge type and floor or building ids. A two-point
 * path becomes one part. Longer paths are walked edge by edge. A part is closed and a new one
 * opened where the floor starts to change, where the edge type changes during a floor change,
 * where the floor stops changing, and where the building bound to a point differs from the
 * previous one. Consecutive parts share their boundary point.
 */
package com.prisaza.dm.android.utils;

import android.util.Log;

import com.prisaza.dm.android.routing.Route.RoutePart;
import com.prisaza.dm.android.routing.Router.Edge;
import com.prisaza.dm.android.routing.Router.Point;

import java.util.ArrayList;
import java.util.List;

public class RouteSplitter {
    private static final String TAG = "sdk::RouteSplitter";

    private static void ld(String s) {
        Log.d(TAG, s);
    }

    private static void li(String s) {
        Log.i(TAG, s);
    }

    private static void lw(String s) {
        Log.w(TAG, s);
    }

    private static void le(String s) {
        Log.e(TAG, s);
    }


    public static List<RoutePart> splitPath(Scene scene, List<Point> points, List<Edge> edges){
        // Null lists give an empty route instead of a failure.
        if(points == null || edges == null) return new ArrayList<>();
        return splitPath(scene, points.toArray(new Point[points.size()]), edges.toArray(new Edge[edges.size()]));
    }

    /**
     * Expects edges[k] to join points[k] and points[k+1], so edges needs at least points.length −
     * 1 entries; fewer than two points yield an empty list.
     */
    public static List<RoutePart> splitPath(Scene scene, Point[] points, Edge[] edges){
        ArrayList<RoutePart> route = new ArrayList<>();
        int size = points.length;
        if (size < 2) return route;
        RoutePart routePart = new RoutePart();
        route.add(routePart);
        //if path consist of two points
        //then we have one edge between two points
        //and edge has only one floor
        if (size == 2) {
            for (Point p: points){
                routePart.addPoint(p);
            }
            routePart.setWeight(edges[0].getWeight());
            routePart.setType(edges[0].getType());
            // The room id is looked up for the last point of the path.
            Long id = bindToRoom(scene, points[size-1]);
            routePart.setRoomId(id);
        } else {
            Point point = points[0];
            Edge edge = edges[0];
            routePart.addPoint(point);
            Point prevPoint = point;
            int floor = point.getFloor();
            int prevFloor = floor;
            int type = edge.getType();
            int prevType = type;
            Long hId = bindToBuilding(scene, point);
            Long prevHId = hId;
            double weight = 0d;
            boolean changingFloor = false;
            // i indexes the point reached, e the edge leading to it and l the edges still left, so
            // l is 1 on the final edge.
            for (int i = 1, e = 0, l = size-1; l > 0; i++, e++, l--) {
                point = points[i];
                edge = edges[e];
                // Weight accumulates across edges and is written into the current part after each
                // one, so a part's weight is the sum of its edges since the part began.
                weight += edge.getWeight();
                floor = point.getFloor();
                type = edge.getType();
                hId = bindToBuilding(scene, point);
                if (floor != prevFloor) {
                    // Starting a floor change closes the current part with a point at the new
                    // point's x and y but on the old floor. A transition part typed by this edge
                    // then starts from the previous point. Example with floors 1,1,2,2: part one
                    // gets p0, p1 and the closing point; part two gets p1, p2; part three starts
                    // at p2 once floor 2 repeats.
                    if(!changingFloor) {
                        Point zeroPoint = new Point(point.getX(), point.getY(), prevFloor);
                        routePart.addPoint(zeroPoint);
                        routePart.setLeaveFloorId(prevFloor);
                        changingFloor = true;
                        weight = edge.getWeight();
                        routePart = new RoutePart();
                        route.add(routePart);
                        prevType = type;
                        routePart.setType(type);
                        routePart.addPoint(prevPoint);
                    } else if(type != prevType){
                        routePart.setEnterFloorId(prevFloor);
                        weight = edge.getWeight();
                        routePart = new RoutePart();
                        route.add(routePart);
                        routePart.addPoint(prevPoint);
                        routePart.setLeaveFloorId(prevFloor);
                        prevType = type;
                        routePart.setType(type);
                    }
                    prevFloor = floor;
                }
                else if(changingFloor){
                    routePart.setEnterFloorId(prevFloor);
                    weight = edge.getWeight();
                    routePart = new RoutePart();
                    route.add(routePart);
                    routePart.addPoint(prevPoint);
                    changingFloor = false;
                }
                else if(hId != null && !hId.equals(prevHId)){
                    routePart.setLeaveBuildingId(prevHId);
                    routePart.setEnterBuildingId(hId);
                    // On the last edge no new part is opened, so the route never ends with a part
                    // holding a single point. Otherwise the crossing point closes this part and
                    // also opens the next one through the add below.
                    if (l > 1){
                        routePart.addPoint(point);
                        routePart.setWeight(weight);
                        weight = 0d;
                        routePart = new RoutePart();
                        route.add(routePart);
                    }
                }
                routePart.addPoint(point);
                routePart.setWeight(weight);
                // A null building id keeps the last known one, so points without a building don't
                // count as a crossing when the path returns to a building.
                if(hId != null) prevHId = hId;
                prevPoint = point;
            }
        }
        return route;
    }


    private static Long bindToType(Scene scene, Point point, int type){
        return null;
    }

    private static Long bindToRoom(Scene scene, Point point){
        return bindToType(scene, point, 6);
    }

    private static Long bindToBuilding(Scene scene, Point point){
        return bindToType(scene, point, 0);
    }

    class Scene {}
}
