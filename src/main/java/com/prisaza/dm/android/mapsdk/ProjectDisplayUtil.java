/*
 * Every public method funnels into project, which packs the points into one flat double buffer and
 * passes it with the point count to the engine's conversion for the chosen direction. It then
 * reads the results back from that buffer into the same HDMVec3 objects. The single-point methods
 * convert a fresh copy and return it.
 */
package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

/**
 * Converts between API coordinates (longitude, latitude, height) and the engine's metric display
 * coordinates.
 */
public class ProjectDisplayUtil {
    private final NativeAPI api = NativeAPIProvider.getInstance();

    public HDMVec3 projectApiToDisplayCoordinate(HDMVec3 origin) {
        // The point is copied first so the caller's point keeps its old coordinates.
        HDMVec3 p = new HDMVec3(origin._x, origin._y, origin._z);
        project(new HDMVec3[]{p}, true);
        return p;
    }

    public HDMVec3 projectDisplayToApiCoordinate(HDMVec3 origin) {
        HDMVec3 p = new HDMVec3(origin._x, origin._y, origin._z);
        project(new HDMVec3[]{p}, false);
        return p;
    }

    /** Converts the points in place. */
    public void projectApiToDisplayCoordinate(HDMVec3[] origins) {
        project(origins, true);
    }

    /** Converts the points in place. */
    public void projectDisplayToApiCoordinate(HDMVec3[] origins) {
        project(origins, false);
    }

    private void project(HDMVec3[] points, boolean toDisplay) {
        // Each point takes three doubles, so point i fills indices 3i, 3i+1 and 3i+2; for example,
        // two points give a buffer of six. An empty array gives an empty buffer and a count of
        // zero.
        double[] buf = new double[points.length * 3];
        for (int i = 0; i < points.length; i++) {
            buf[i * 3] = points[i]._x;
            buf[i * 3 + 1] = points[i]._y;
            buf[i * 3 + 2] = points[i]._z;
        }
        if (toDisplay) {
            api.projectionApiToDisplay(buf, points.length);
        } else {
            api.projectionDisplayToApi(buf, points.length);
        }
        for (int i = 0; i < points.length; i++) {
            points[i]._x = buf[i * 3];
            points[i]._y = buf[i * 3 + 1];
            points[i]._z = buf[i * 3 + 2];
        }
    }
}
