/*
 * Static lookups over the map SDK's features: a feature's type string picks booths and halls, and
 * its name attribute gives its label.
 */
package de.brirevik.map;

import com.prisaza.dm.android.mapsdk.HDMFeature;
import com.prisaza.dm.android.mapsdk.MapView;

import java.util.List;

/** Finds booths and halls among tapped features and reads their names. */
public class FeatureHelper {
    public static HDMFeature getFirstBooth(List<HDMFeature> features) {
        return first(features, "booth");
    }

    public static HDMFeature getHall(List<HDMFeature> features) {
        return first(features, "hall");
    }

    public static HDMFeature getFeatureById(MapView mapView, long featureId) {
        return mapView.getFeature(featureId);
    }

    /**
     * Null when the feature has no attributes or no name entry.
     */
    public static String getName(HDMFeature feature) {
        return feature.getAttributes() == null ? null : feature.getAttributes().get("name");
    }

    /**
     * Returns the first match in list order and null when none matches; null entries are skipped,
     * and a null feature type never matches.
     */
    private static HDMFeature first(List<HDMFeature> features, String type) {
        for (HDMFeature feature : features) {
            if (feature != null && type.equals(feature.getFeatureType())) {
                return feature;
            }
        }
        return null;
    }
}
