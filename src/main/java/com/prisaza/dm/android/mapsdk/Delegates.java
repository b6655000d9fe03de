/*
 * Groups the map's callback interfaces: loading start, finish and failure with an error code;
 * single taps and long presses with the hit features and coordinate; and camera changes.
 */
package com.prisaza.dm.android.mapsdk;

import java.util.List;

/**
 * The map's callbacks; MapView's own delegate interfaces extend these.
 */
public class Delegates {

    public interface LoadDelegate {
        void onStartLoad();

        void onFinishLoad();

        void onFailLoad(int error);
    }

    public interface TapDelegate {
        void onSingleTap(List<HDMFeature> features, HDMVec3 coordinate);

        void onLongPress(List<HDMFeature> features, HDMVec3 coordinate);
    }

    public interface CameraDelegate {
        void onCameraChanged();
    }
}
