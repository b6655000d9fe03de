package com.prisaza.dm.android.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * A computed route: its end points, the path's points and the edges between them, its length
 * and the route built from them.
 */
public class MapRouteInfo {
    public Router.Point startPoint;
    public Router.Point endPoint;
    public List<Router.Point> points = new ArrayList<>();
    public List<Router.Edge> edges = new ArrayList<>();
    public double length;
    private Route route;

    public List<Router.Point> getPathPoints() {
        return points;
    }

    public List<Router.Edge> getEdges() {
        return edges;
    }

    public double getLength() {
        return length;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }
}
