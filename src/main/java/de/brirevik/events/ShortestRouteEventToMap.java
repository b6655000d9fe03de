package de.brirevik.events;

import java.util.List;

import de.brirevik.screens.tour.TourPoint;

/**
 * Event (EventBus) to the route map: put the points in the shortest visiting order from the
 * point of startId (an entrance's booth ID or a point's legacy id).
 */
public class ShortestRouteEventToMap {
    public final List<TourPoint> tourPoints;
    public final String startId;

    public ShortestRouteEventToMap(List<TourPoint> tourPoints, String startId) {
        this.tourPoints = tourPoints;
        this.startId = startId;
    }
}
