/*
 * Carries a single string, stored as passed to the constructor.
 */
package de.brirevik.events.map;

/** Map event (EventBus). */
public class SetToolbarTextMapEvent {
    public final String text;

    public SetToolbarTextMapEvent(String text) {
        this.text = text;
    }
}
