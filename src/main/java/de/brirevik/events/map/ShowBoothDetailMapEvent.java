/*
 * Identifies the booth by map feature id, the kind MapView.getFeature takes.
 */
package de.brirevik.events.map;

/** Map event (EventBus). */
public class ShowBoothDetailMapEvent {
    public final long featureId;

    public ShowBoothDetailMapEvent(long featureId) {
        this.featureId = featureId;
    }
}
