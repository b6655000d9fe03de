/*
 * Carries one name string, stored exactly as passed to the constructor.
 */
package de.brirevik.events.map;

/** Map event (EventBus). */
public class ShowEntryNameMapEvent {
    public final String name;

    public ShowEntryNameMapEvent(String name) {
        this.name = name;
    }
}
