/*
 * Names the end point by map feature id rather than by an HDMVec3 position.
 */
package de.brirevik.events.map;

/** Map event (EventBus). */
public class ShowEndAnnotationMapEvent {
    public final long featureId;

    public ShowEndAnnotationMapEvent(long featureId) {
        this.featureId = featureId;
    }
}
