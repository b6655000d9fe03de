package com.prisaza.dm.android.mapsdk.utils;

import com.prisaza.dm.android.mapsdk.HDMMapCamera;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

/**
 * Moves the engine's camera to and from HDMMapCamera. The engine's camera values are
 * [lat, lon, z, bearing, tiltLow, tiltHigh, distance, maxHeightLow, maxHeightHigh, easingMode,
 * perspective], in the order setCameraValues takes them.
 */
public class CameraUtil {
    private final NativeAPI api = NativeAPIProvider.getInstance();

    public void setCamera(HDMMapCamera camera, boolean animated, MapView mapView) {
        double[] values = api.getCameraValues();
        HDMVec3 lookAt = camera.getLookAt();
        HDMMapCamera.HDMCameraEasingMode easing = camera.getEasingMode();
        api.setCameraValues(lookAt.getLatitude(), lookAt.getLongitude(), lookAt.getZ(), camera.getBearingAngle(),
                camera.getTiltBottom(), camera.getTiltTop(), camera.getDistance(), (int) values[7], (int) values[8],
                easing == null ? 0 : easing.ordinal(), camera.getPerspective(), animated);
    }

    public void setCameraTiltLow(double tiltLow) {
        api.setCameraTiltLow(tiltLow);
    }

    public void setCameraTiltHigh(double tiltHigh) {
        api.setCameraTiltHigh(tiltHigh);
    }

    /** The current camera, attached to the view, so its setters move the map. */
    public HDMMapCamera getCamera(MapView mapView) {
        HDMMapCamera camera = getClonedCamera();
        camera.attachToMapView(mapView);
        return camera;
    }

    /** A detached copy of the current camera. */
    public HDMMapCamera getClonedCamera() {
        double[] v = api.getCameraValues();
        return new HDMMapCamera(new HDMVec3(v[1], v[0], v[2]), v[6], v[3], v[4], v[5],
                HDMMapCamera.HDMCameraEasingMode.values()[(int) v[9]], v[10] != 0);
    }
}
