/*
 * Camera settings that Gson maps from JSON keys such as camera-target and camera-distance. The
 * fields stay public and are not validated.
 */
package com.prisaza.dm.android.mapsdk;

import com.google.gson.annotations.SerializedName;

public class MapConfig {
    @SerializedName("camera-target")
    public double[] camera_target;

    @SerializedName("camera-distance")
    public double camera_distance;

    @SerializedName("camera-bearing")
    public double camera_bearing;

    @SerializedName("camera-angle-high")
    public double camera_angle_high;

    @SerializedName("camera-angle-low")
    public double camera_angle_low;

    @SerializedName("camera-smoothing")
    public double amera_smoothing;

    @SerializedName("camera-easing")
    public String camera_easing;

    @SerializedName("camera-distance-high")
    public double camera_distance_high;

    @SerializedName("camera-distance-low")
    public double camera_distance_low;

    /**
     * Uses element 1 as x (longitude) and element 0 as y (latitude), so the JSON array lists
     * latitude first, then longitude, then z. It needs at least three elements.
     */
    public HDMVec3 getCameraTarget(){
        return new HDMVec3(camera_target[1], camera_target[0], camera_target[2]);
    }
}
