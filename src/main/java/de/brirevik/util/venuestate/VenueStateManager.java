package de.brirevik.util.venuestate;

import android.content.Context;
import android.location.Location;

import de.brirevik.common.config.Config;

/**
 * Keeps the user's latest location fix.
 */
public class VenueStateManager {
    /** How near the venue a fix must be to count as at the venue, in metres. */
    private static final float VENUE_RADIUS = 2000;
    private static VenueStateManager instance;

    private final Context context;
    private Location currentLocation;

    private VenueStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VenueStateManager instance(Context context) {
        if (instance == null) {
            instance = new VenueStateManager(context);
        }
        return instance;
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /** The latest fix, or null; with atVenueOnly also null while the fix is away from the venue. */
    public Location getCurrentLocation(boolean atVenueOnly) {
        if (currentLocation == null || !atVenueOnly) {
            return currentLocation;
        }
        Location venue = Config.instance(context).getSettings().getVenueLocation();
        return currentLocation.distanceTo(venue) < VENUE_RADIUS ? currentLocation : null;
    }
}
