/*
 * Carries an Android Location; HDMHelper.createVec3 converts it to the map's HDMVec3 form.
 */
package de.brirevik.events.map;

import android.location.Location;

/** Map event (EventBus). */
public class ShowMeMapEvent {
    public final Location myPosition;

    public ShowMeMapEvent(Location myPosition) {
        this.myPosition = myPosition;
    }
}
