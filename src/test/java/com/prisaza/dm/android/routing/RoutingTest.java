/*
 * Runs the routing layer against a loaded test venue and reads what it draws from the shadow map
 * engine. Each test starts from a venue loaded by MapHost once its router reports initialized, and
 * MapHost.release() frees it afterwards. Routes are asked for between feature centres or raw
 * Router.Points, then checked by length, by their split into parts per floor, by their visiting
 * order, and by the custom objects they add to and remove from the engine.
 */
package com.prisaza.dm.android.routing;

import static com.prisaza.dm.android.mapsdk.MapHost.loaded;
import static com.prisaza.dm.android.mapsdk.MapHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.prisaza.dm.android.mapsdk.HDMRoutingPathFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapHost;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.RouteSplitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.MapEngine;
import engine.ShadowNativeAPIImpl;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    private MapView mapView;

    @Before
    public void loadTheVenueAndItsRouter() {
        mapView = loaded();
        // Routes asked for before the router has built its graph would not reflect the venue, so
        // setup blocks here until it is ready.
        waitFor(mapView::isRouterInitialized);
    }

    @After
    public void release() {
        MapHost.release();
    }

    /**
     * Routes in these tests run between feature centres, so they follow the venue's own geometry
     * rather than hand-typed coordinates.
     */
    private HDMVec3 center(long featureId) {
        return mapView.getFeature(featureId).getCenter();
    }

    /**
     * The shadow engine's customObjects map is keyed by object id and holds each drawn object's
     * style and points; the drawing tests count and diff its keys.
     */
    private static MapEngine engine() {
        return ShadowNativeAPIImpl.engine();
    }

    @Test
    public void routesOnOneLevelAndAcrossLevelsInMetres() {
        // Features 1101 and 1102 share a floor, so the route is one part 40 metres long.
        HDMRoutingPathFeature sameLevel = mapView.CalculateRouteBetweenPoints(center(1101), center(1102));
        assertEquals(40.0, sameLevel.getLength(), 1e-6);
        assertEquals(1, sameLevel.mapRouteInfo.getRoute().getParts().size());

        // Going from 1101 to 2101 changes floor: the route has three parts, the first entirely on
        // floor 0 and the last on floor 1, and the middle part is not checked here.
        HDMRoutingPathFeature upstairs = mapView.CalculateRouteBetweenPoints(center(1101), center(2101));
        assertEquals(221.01, upstairs.getLength(), 0.01);
        List<Route.RoutePart> parts = upstairs.mapRouteInfo.getRoute().getParts();
        assertEquals(3, parts.size());
        for (Router.Point p : parts.get(0).getRoutePoints()) assertEquals(0, p.getFloor());
        for (Router.Point p : parts.get(2).getRoutePoints()) assertEquals(1, p.getFloor());
    }

    @Test
    public void routesThroughStopsInTheirOrder() {
        // The stops are visited in the order given, and the route ends at the last one.
        MapRouteInfo route = Router.CalculateRouteBetweenPoints(Arrays.asList(
                new Router.Point(15, 15, 0), new Router.Point(35, 15, 0), new Router.Point(67.5, 37.5, 0)));
        // The straight legs add up to 20 + 39.53 = 59.53, so 94.51 shows that the route follows
        // the graph rather than straight lines between the stops.
        assertEquals(94.51, route.getLength(), 0.01);
        assertEquals(new Router.Point(67.5, 37.5, 0), route.endPoint);
        // A single point gives nothing to route between, and the result is null.
        assertEquals(null, Router.CalculateRouteBetweenPoints(Arrays.asList(new Router.Point(1, 1, 0))));
    }

    @Test
    public void findsTheShortestVisitingOrder() {
        // The returned list holds input indices in visiting order; index 0 stays first, so the
        // first point acts as the fixed start.
        List<Integer> order = mapView.CalculateTourBetweenPoints(Arrays.asList(center(1202), center(2102), center(1102), center(1101)));
        assertEquals(Arrays.asList(0, 3, 2, 1), order);

        MapRouteInfo tour = Router.CalculateShortestRouteBetweenPoints(Arrays.asList(
                new Router.Point(0, 30, 0), new Router.Point(57.5, 45, 1), new Router.Point(35, 15, 0), new Router.Point(15, 15, 0)));
        // The tour ends at the second listed point rather than the last, so the order is chosen by
        // distance and not by input position.
        assertEquals(new Router.Point(57.5, 45, 1), tour.endPoint);
        // The tour has to take in every stop, so it is longer than the direct distance between its
        // start and its end.
        assertTrue(tour.getLength() > Router.DistanceBetween(new Router.Point(0, 30, 0), new Router.Point(57.5, 45, 1)));

        // a router without its graph finds no tour
        Router.Init(new File("no-routing.txt").getAbsolutePath(), null, Router.FLOOR_HEIGHT);
        assertNull(Router.CalculateShortestRouteBetweenPoints(Arrays.asList(new Router.Point(0, 30, 0), new Router.Point(15, 15, 0))));
    }

    @Test
    public void keepsAStairClimbOverSeveralFloorsInOnePartWithItsOwnWeight() {
        // The edges have weights 10, 5, 5 and 10. The two stair edges climb from floor 0 to floor
        // 2 and are merged into one part of three points with weight 5 + 5 = 10, placed between
        // two pedestrian parts of 10 each.
        List<Route.RoutePart> parts = RouteSplitter.splitPath(null,
                Arrays.asList(new Router.Point(0, 0, 0), new Router.Point(10, 0, 0), new Router.Point(10, 0, 1),
                        new Router.Point(10, 0, 2), new Router.Point(20, 0, 2)),
                Arrays.asList(new Router.Edge(10, Router.Edge.EDGE_PEDESTRIAN), new Router.Edge(5, Router.Edge.EDGE_STAIR),
                        new Router.Edge(5, Router.Edge.EDGE_STAIR), new Router.Edge(10, Router.Edge.EDGE_PEDESTRIAN)));
        assertEquals(3, parts.size());
        assertEquals(3, parts.get(1).getRoutePoints().size());
        // type and weight are read by reflection because the test reaches them through field names
        // rather than through accessors.
        assertEquals(Router.Edge.EDGE_STAIR, (int) ReflectionHelpers.getField(parts.get(1), "type"));
        for (Route.RoutePart part : parts) assertEquals(10.0, (double) ReflectionHelpers.getField(part, "weight"), 1e-9);
    }

    @Test
    public void showsTheWholeGraph() {
        Route graph = mapView.getWholeGraph();
        int points = 0;
        for (Route.RoutePart part : graph.getParts()) points += part.getRoutePoints().size();
        // Adding up the points of every part gives 12 plus one for each part after the first.
        assertEquals(12 + graph.getParts().size() - 1, points);
        int before = engine().customObjects.size();
        // Drawing the graph adds exactly one custom object per part.
        mapView.drawWholeGraph();
        assertEquals(before + graph.getParts().size(), engine().customObjects.size());
    }

    @Test
    public void drawsRoutesAndNavigates() {
        HDMRoutingPathFeature path = mapView.CalculateRouteBetweenPoints(center(1101), center(2101));
        // The ids are captured before adding, so the objects the path creates can be told apart
        // and their order read.
        List<Long> before = new ArrayList<>(engine().customObjects.keySet());
        mapView.addFeature(path);
        assertNotEquals(-1, path.getFeatureId());
        List<String> styles = new ArrayList<>();
        for (Long id : engine().customObjects.keySet()) if (!before.contains(id)) styles.add(engine().customObjects.get(id).style);
        // A route is drawn as three objects, added in this order: its line, then a start marker,
        // then an end marker.
        assertEquals(Arrays.asList("routing.line", "start.point", "end.point"), styles);
        // The path's feature id is the id of its line object, and that line's first point has x =
        // 15.0.
        assertEquals(15.0, engine().customObjects.get(path.getFeatureId()).points.get(0)[0], 1e-6);
        mapView.removeFeature(path);
        // Removing the feature takes away all three objects and leaves the earlier ids in their
        // earlier order.
        assertEquals(before, new ArrayList<>(engine().customObjects.keySet()));

        // Each drawRoute call returns the three objects it drew, whether it uses the default style
        // or the named one.
        assertEquals(3, mapView.drawRoute(path.mapRouteInfo).size());
        assertEquals(3, mapView.drawRoute(path.mapRouteInfo, "tour.line").size());

        HDMVec3 b01 = center(1103);
        Location here = new Location("gps");
        // The location carries the map's x as longitude and its y as latitude, so the user stands
        // exactly on feature 1103's centre.
        here.setLongitude(b01.getX());
        here.setLatitude(b01.getY());
        mapView.setUserLocation(here);
        HDMRoutingPathFeature toBooth = mapView.CalculateRouteBetweenPoints(b01, center(1101));
        mapView.navigateWithPath(toBooth, MapView.HDMUserTrackingMode.HDMUserTrackingModeFollow);
        // In follow mode the camera moves to the user's position, and this waits until its look-at
        // x matches that of 1103.
        waitFor(() -> Math.abs(mapView.getCamera().getLookAt().getX() - b01.getX()) < 1e-9);
        int shown = engine().customObjects.size();
        mapView.cancelNavigation();
        // Cancelling navigation takes away the route's three objects, and drawing the same route
        // again brings the count back.
        assertEquals(shown - 3, engine().customObjects.size());
        mapView.drawRoute(toBooth);
        assertEquals(shown, engine().customObjects.size());
    }

    @Test
    public void checksTheNativeVersion() {
        // isValid is only checked after load(); a null version counts as invalid.
        Build.load();
        assertTrue(Build.isValid("1.0.1"));
        assertFalse(Build.isValid("1.0.0"));
        assertFalse(Build.isValid(null));
    }
}
