package de.brirevik.map;

import android.location.Location;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;

import de.brirevik.datahub.model.PoiAreaMapping;

/** Conversions between locations, map points and features (x = longitude, y = latitude). */
public class HDMHelper {
    /** Walking speed in metres per minute. */
    private static final int METRES_PER_MINUTE = 80;

    public static HDMVec3 createVec3(Location location) {
        return new HDMVec3(location.getLongitude(), location.getLatitude(), location.getAltitude());
    }

    /** The centre of the booth's feature, or null when the map has no such feature. */
    public static HDMVec3 createVec3(PoiAreaMapping poi, MapView mapView) {
        HDMFeature feature = mapView.getFeature(poi.geo_id);
        return feature == null ? null : feature.getCenter();
    }

    public static Location createLocation(HDMVec3 vec3) {
        Location location = new Location("");
        location.setLongitude(vec3.getX());
        location.setLatitude(vec3.getY());
        location.setAltitude(vec3.getZ());
        return location;
    }

    /** Whole minutes, rounded up, to walk the length in metres. */
    public static int convertLengthToWalkingTimeInMinutes(int length) {
        return (length + METRES_PER_MINUTE - 1) / METRES_PER_MINUTE;
    }

    /** The feature's level, or null when the map has no such feature. */
    public static Integer getLevelForFeature(MapView mapView, long featureId) {
        HDMFeature feature = mapView.getFeature(featureId);
        if (feature == null || feature.getAttributes() == null || feature.getAttributes().get("level") == null) {
            return null;
        }
        return Integer.valueOf(feature.getAttributes().get("level"));
    }
}
