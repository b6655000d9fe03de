/*
 * Carries a list of type strings; the reference is kept, not copied.
 */
package de.brirevik.events.map;

import java.util.List;

/** Map event (EventBus). */
public class FilterBookmarksMapEvent {
    public final List<String> types;

    public FilterBookmarksMapEvent(List<String> types) {
        this.types = types;
    }
}
