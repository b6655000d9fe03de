/*
 * The service registers with the LocationManager for each of the GPS and network providers the
 * device has. Fixes arrive on the main looper with a minimum interval of 5 s and a minimum
 * distance of 2 m. stop unregisters the listener from all providers in one call.
 */
package de.brirevik.common.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import de.brirevik.util.venuestate.VenueStateManager;
import de.brirevik.util.venuestate.events.LocationEvent;
import de.greenrobot.event.EventBus;

/**
 * The device's location from Android's LocationManager while started: each fix goes to the
 * VenueStateManager and is posted as a LocationEvent.
 */
public class LocationService2 implements LocationListener {
    private static final String TAG = "LocationService2";
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 2;

    private final Context context;
    private final LocationManager locationManager;

    public LocationService2(Context context) {
        // The application context is kept, so the service does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider has its own try, so a missing permission is logged and the loop still
            // tries the next provider.
            try {
                // Providers the device lacks are skipped rather than requested.
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission");
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The state manager is updated before the event is posted, so subscribers that read it see
        // the new fix.
        VenueStateManager.instance(context).setCurrentLocation(location);
        EventBus.getDefault().post(new LocationEvent(location));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
