/*
 * Carries the position as an HDMVec3, the form HDMHelper.createVec3 builds from a Location.
 */
package de.brirevik.events.map;

import com.prisaza.dm.android.mapsdk.HDMVec3;

/** Map event (EventBus). */
public class MoveToMeMapEvent {
    public final HDMVec3 myPosition;

    public MoveToMeMapEvent(HDMVec3 myPosition) {
        this.myPosition = myPosition;
    }
}
