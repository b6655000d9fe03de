package de.brirevik.events.map;

/** Map event (EventBus). */
public class MapReadyMapEvent {
    /** The nested map fragment whose map is ready. */
    public final Object map;

    public MapReadyMapEvent(Object map) {
        this.map = map;
    }
}
