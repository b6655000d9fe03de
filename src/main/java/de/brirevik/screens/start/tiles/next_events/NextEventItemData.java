package de.brirevik.screens.start.tiles.next_events;

import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.PoiAreaMapping;

/** A row of the next-events tile: the event and its booth, if it has one. */
public class NextEventItemData {
    public Event event;
    public PoiAreaMapping poiAreaMapping;

    public NextEventItemData(Event event) {
        this.event = event;
    }
}
