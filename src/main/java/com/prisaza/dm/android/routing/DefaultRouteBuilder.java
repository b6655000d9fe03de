package com.prisaza.dm.android.routing;

import com.prisaza.dm.android.utils.RouteSplitter;

import java.util.List;

/**
 * Builds a route from a path and its edges; the parts break at floor changes. Works without a
 * binder: nothing binds points to stands or halls.
 */
public class DefaultRouteBuilder implements Router.RouteBuilder {
    @Override
    public Route buildRoute(Router.Binder binder, List<Router.Point> path, List<Router.Edge> edges) {
        Route route = new Route();
        for (Route.RoutePart part : RouteSplitter.splitPath(null, path, edges)) {
            route.addPart(part);
        }
        return route;
    }
}
