package de.brirevik.events.map;

import java.util.List;

import de.brirevik.screens.tour.TourPoint;

/** Map event (EventBus): the reorder dialog's points in their current order. */
public class SendTourPointsMapEvent {
    public final List<TourPoint> tourPoints;

    public SendTourPointsMapEvent(List<TourPoint> tourPoints) {
        this.tourPoints = tourPoints;
    }
}
