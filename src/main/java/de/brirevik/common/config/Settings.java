package de.brirevik.common.config;

import android.location.Location;

import java.util.Date;
import java.util.List;
import java.util.Map;

import de.brirevik.data.model.UpdateTaskSettings;
import de.brirevik.datahub.model.Event;

/** The app's settings (asset settings.json, or as last saved through Config.save). */
public class Settings {
    public String fairNumber;
    public VenuePeriod venuePeriod;
    public double venueLatitude;
    public double venueLongitude;
    /** The booth ID of the entrance that tours start from. */
    public String default_entrance;
    public NetworkingState networking;
    /** The networking server's base URL. */
    public String networkingUrl;
    public KombiApp kombiApp;
    /** The event types whose events are CGC events. */
    public List<Long> cgcEventTypes;
    /** The update tasks' first settings ("update_content", "update_cms"), before UpdateDAO saves them. */
    public Map<String, UpdateTaskSettings> updateTasks;

    public NetworkingState isNetworking() {
        return networking;
    }

    public Location getVenueLocation() {
        Location location = new Location("venue");
        location.setLatitude(venueLatitude);
        location.setLongitude(venueLongitude);
        return location;
    }

    public boolean isCgcEvent(Event event) {
        return cgcEventTypes != null && cgcEventTypes.contains(event.eventTypeId);
    }

    public enum NetworkingState { ENABLED, DISABLED }

    public static class VenuePeriod {
        public Date venueStartDate;

        public Date getVenueStartDate() {
            return venueStartDate;
        }
    }

    /** The combined app's fairs: each fair number's base URL of exhibitor links. */
    public static class KombiApp {
        public Map<String, String> baseUrls;

        public String getBaseUrl(String fairNumber) {
            return baseUrls.get(fairNumber);
        }
    }
}
