package de.brirevik.events;

import java.util.List;

import de.brirevik.bookmark.TourPosition;

/** Event (EventBus) from the route map: the tour's positions in the shortest visiting order. */
public class ShortestRouteEventFromMap {
    public final List<TourPosition> legacyIds;

    public ShortestRouteEventFromMap(List<TourPosition> legacyIds) {
        this.legacyIds = legacyIds;
    }
}
