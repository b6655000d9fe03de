package de.brirevik.events.map;

/** Posted by the tour map when its map and routing are ready for the tour's points. */
public class TourNavigationMapReadyMapEvent {
}
