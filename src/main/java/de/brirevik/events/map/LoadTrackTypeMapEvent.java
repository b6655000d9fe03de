/*
 * Pairs a loader id with its argument Bundle; both pass through unchanged to whoever handles the
 * event.
 */
package de.brirevik.events.map;

import android.os.Bundle;

/** Map event (EventBus). */
public class LoadTrackTypeMapEvent {
    public final int loaderId;
    public final Bundle bundle;

    public LoadTrackTypeMapEvent(int loaderId, Bundle bundle) {
        this.loaderId = loaderId;
        this.bundle = bundle;
    }
}
