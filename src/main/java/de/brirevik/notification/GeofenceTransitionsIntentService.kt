/*
 * getGeofencingRequest and getGeofencePendingIntent build what a caller hands to Play services'
 * geofencing; this service then receives the transitions and shows a greeting notification on
 * entry. The fence is a single 500 m circle around the venue location in the settings and never
 * expires.
 */
package de.brirevik.notification

import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import de.brirevik.app.R
import de.brirevik.common.config.Config

/**
 * Told by Play services when the user enters the venue's geofence; greets them with a
 * notification.
 */
class GeofenceTransitionsIntentService : IntentService("GeofenceTransitionsIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val event = GeofencingEvent.fromIntent(intent)
        // A null event, an error, or any transition other than enter shows nothing.
        if (event != null && !event.hasError() && event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Notification.show(this, NOTIFICATION_ID, getString(R.string.geofence_title), getString(R.string.geofence_text))
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        /**
         * The radius is in metres, as setCircularRegion takes it.
         */
        private const val RADIUS = 500f

        /** A fence around the venue location of the settings, or null when the settings have none. */
        fun getGeofencingRequest(context: Context): GeofencingRequest? {
            val venue = Config.instance(context).getSettings().getVenueLocation()
            // The point 0.0, 0.0 is read as no venue set, so a venue at exactly that spot gets no
            // fence.
            if (venue.latitude == 0.0 && venue.longitude == 0.0) {
                return null
            }
            val fence = Geofence.Builder()
                    .setRequestId("venue")
                    .setCircularRegion(venue.latitude, venue.longitude, RADIUS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build()
            return GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofence(fence)
                    .build()
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
         * one made later matches the one that fences were added with.
         */
        fun getGeofencePendingIntent(context: Context): PendingIntent =
                PendingIntent.getService(context, 0, Intent(context, GeofenceTransitionsIntentService::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
