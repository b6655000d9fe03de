/*
 * Carries one HDMVec3 map point; HDMHelper reads x as longitude and y as latitude.
 */
package de.brirevik.events.map;

import com.prisaza.dm.android.mapsdk.HDMVec3;

/** Map event (EventBus). */
public class LongPressMapEvent {
    public final HDMVec3 hdmVec3;

    public LongPressMapEvent(HDMVec3 hdmVec3) {
        this.hdmVec3 = hdmVec3;
    }
}
