/*
 * Holds one Location in a final field, handed to readers as given.
 */
package de.brirevik.util.venuestate.events;

import android.location.Location;

/**
 * A new location fix.
 */
public class LocationEvent {
    public final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }
}
