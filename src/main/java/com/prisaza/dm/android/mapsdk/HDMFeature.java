package com.prisaza.dm.android.mapsdk;

import java.util.HashMap;

/**
 * A map feature: its id on the map (-1 while not on it), type, centre in API coordinates and
 * attributes. The engine builds it through the first constructor.
 */
public class HDMFeature {
    HDMVec3 _center;
    private long _featureId;
    private String _featureType;
    private HashMap<String, String> _attributes;

    public HDMFeature(double x, double y, double z, long featureId, String featureType, HashMap<String, String> attributes) {
        this(new HDMVec3(x, y, z), featureId, featureType, attributes);
    }

    public HDMFeature(HDMVec3 center, long featureId, String featureType, HashMap<String, String> attributes) {
        _center = center;
        _featureId = featureId;
        _featureType = featureType;
        _attributes = attributes;
    }

    public long getFeatureId() {
        return _featureId;
    }

    public void setFeatureId(long featureId) {
        _featureId = featureId;
    }

    public String getFeatureType() {
        return _featureType;
    }

    public HashMap<String, String> getAttributes() {
        return _attributes;
    }

    public HDMVec3 getCenter() {
        return _center;
    }
}
